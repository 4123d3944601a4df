/*
 * Adapter that shows one square avatar per praise entry. The avatar size is worked out once in the
 * constructor, and getView reuses recycled views and loads the image by the entry's user id.
 */
package com.rensatro.took.friendcircle.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.rensatro.took.friendcircle.model.FriendCirclePraise;
import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.utils.CommonUtils;

/**
 * 点赞头像适配器
 */
public class PraiseAdapter extends ListDataAdapter<FriendCirclePraise> {
	private Context context;
	private int avatarSize;

	public PraiseAdapter(Context context) {
		this.context = context;
		// 38dp is converted to pixels once here, so every cell shares the same width and height.
		this.avatarSize = CommonUtils.dipToPixel(this.context, 38);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A new view gets its fixed layout size and FIT_XY scaling only when it is first created,
		// and a recycled view keeps both. Either way the image is reloaded for the current
		// position below.
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(avatarSize,
					avatarSize));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imageView = (ImageView) convertView;
		}
		FriendCirclePraise info = getItem(position);
		DisplayManager.getInstance().displayImage(imageView, info.getUser_id());
		return imageView;
	}
}
