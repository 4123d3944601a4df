/*
 * Adapter that shows a list of friend-circle photos as equal square thumbnails in a grid. The cell
 * size is computed once in the constructor. Each new cell is an ImageView with that width and
 * height and center cropping. A recycled cell is reused as it is and only reloads the thumbnail of
 * the photo now at that position.
 */
package com.rensatro.took.friendcircle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.rensatro.took.R;
import com.rensatro.took.friendcircle.FriendCircleHelper;
import com.rensatro.took.friendcircle.model.FriendCirclePhoto;
import com.garbenor.adapter.ListDataAdapter;
import com.framework.core.AppContext;
import com.garbenor.utils.CommonUtils;

public class PhotoGridAdapter extends ListDataAdapter<FriendCirclePhoto> {

    private Context context;
    private int itemSize;

    public PhotoGridAdapter(Context context) {
        this.context = context;
        // Computed from FriendCircleHelper.computeSpacing, given the screen width less 81dp, the
        // value 3 and 3dp; every cell then uses this one size.
        itemSize = FriendCircleHelper.computeSpacing(AppContext.getScreenWidth() - CommonUtils.dipToPixel(this.context,
                81), 3, CommonUtils.dipToPixel(this.context, 3));
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (ImageView) convertView;
        }
        FriendCirclePhoto photo = getItem(position);
        // Loads the thumbnail, not the full picture, with chat_img_norm as the placeholder.
        AppContext.loadImage(imageView, photo.getThumb_pic(), R.mipmap.chat_img_norm);
        return imageView;
    }
}
