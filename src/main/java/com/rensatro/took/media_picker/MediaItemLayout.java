/*
 * A grid cell view that inflates layout_media_item and sizes its image and check overlay as
 * squares for a three-column grid. It shows either an image, or a video with its duration and
 * size. The size passed with each image request comes from an ImageSize2 chosen once from the
 * screen size class, while the on-screen square comes from the screen width. The owner fills the
 * cell with setMedia and marks it with setChecked as separate calls.
 */
package com.rensatro.took.media_picker;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.bilibili.boxing.c;
import com.bilibili.boxing.model.a_2;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.model.entity.impl.VideoMedia;
import com.garbenor.utils.CommonUtils;

/**
 * To show a cell of media.
 *
 */
public class MediaItemLayout extends FrameLayout {
    private ImageView         mediaImage;
    private ImageView         checkImage;
    private View              videoLayout;
    private View              checkedLayout;
    /**
     * Chosen once in the constructor; setCover passes its value as both width and height.
     */
    private MediaItemLayout.ImageSize2 imageSize;
    public MediaItemLayout(Context context) {
        this(context,null);
    }

    public MediaItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_media_item, this, true);
        mediaImage = (ImageView) view.findViewById(R.id.media_item);
        checkImage = (ImageView) view.findViewById(R.id.media_item_check);
        videoLayout = view.findViewById(R.id.video_layout);
        checkedLayout = view.findViewById(R.id.media_font_layout);
        // Resolved before any setMedia call can reach setCover.
        imageSize = resolveImageSize(context);
        setImageRect(context);
    }

    // Three columns of square cells with margins between and around them
    private void setImageRect(Context context){
        // If either the height or the width is zero, the fallback of 100 pixels is kept.
        int height = TKApplication.getScreenHeight();
        int width = TKApplication.getScreenWidth();
        int imageWidth = 100;
        if (height != 0 && width != 0) {
            // Four 2dp gaps come off the width and the rest is split three ways; for example, a
            // 1080-pixel width with dipToPixel giving 6 yields (1080 - 24) / 3 = 352.
            imageWidth = (width - CommonUtils.dipToPixel(context, 2) * 4) / 3;
        }
        mediaImage.getLayoutParams().width = imageWidth;
        mediaImage.getLayoutParams().height = imageWidth;
        // The overlay gets the same square as the image so it covers it exactly.
        checkedLayout.getLayoutParams().width = imageWidth;
        checkedLayout.getLayoutParams().height = imageWidth;
    }

    private MediaItemLayout.ImageSize2 resolveImageSize(Context context){
        // Starts as NORMAL, so size classes that no case matches, such as XLARGE or undefined,
        // fall back to 180.
        MediaItemLayout.ImageSize2 imageSize = MediaItemLayout.ImageSize2.NORMAL;
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                imageSize = MediaItemLayout.ImageSize2.LARGE;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                imageSize = MediaItemLayout.ImageSize2.NORMAL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                imageSize = MediaItemLayout.ImageSize2.SMALL;
                break;
        }
        return imageSize;

    }

    public void setImageRes(@DrawableRes int res) {
        if (mediaImage != null) {
            mediaImage.setImageResource(res);
        }
    }

    public void setMedia(BaseMedia media) {
        if (media instanceof ImageMedia) {

            videoLayout.setVisibility(View.GONE);

            ImageMedia imageMedia = (ImageMedia) media;
            // Image cells take their cover path from i(), while videos use getPath().
            String path = imageMedia.i();
            setCover(path);

        } else if (media instanceof VideoMedia) {

            videoLayout.setVisibility(View.VISIBLE);

            VideoMedia videoMedia = (VideoMedia) media;

            //set duration
            TextView durationTxt = (TextView) videoLayout.findViewById(R.id.video_duration_txt);
            durationTxt.setText(videoMedia.d());
            // Only the left drawable is set, from the resource id a_2.a().b().k(); the zeros leave
            // the other three sides empty.
            durationTxt.setCompoundDrawablesWithIntrinsicBounds(a_2.a().b().k(), 0, 0, 0);

            //set size
            TextView sizeTxt = (TextView) videoLayout.findViewById(R.id.video_size_txt);
            sizeTxt.setText(videoMedia.f());

            //set cover
            String path = videoMedia.getPath();
            setCover(path);
        }
    }

    /**
     * A null or empty path is ignored and the previous image stays. Otherwise the path is tagged
     * under boxing_app_name, and c.a().a receives the view, the path and the request size for both
     * dimensions.
     */
    private void setCover(@NonNull String path) {
        if (mediaImage != null && !TextUtils.isEmpty(path)) {
            mediaImage.setTag(R.string.boxing_app_name, path);
            c.a().a(mediaImage, path, imageSize.getValue(), imageSize.getValue());
        }
    }

    public void setChecked(boolean checked){
        // Checked shows the overlay with the checked icon. Unchecked hides the overlay but still
        // swaps in the unchecked icon.
        if(checked){
            checkedLayout.setVisibility(View.VISIBLE);
            checkImage.setImageDrawable(getResources().getDrawable(MediaPickerIcons.getCheckedIcon()));
        } else{
            checkedLayout.setVisibility(View.GONE);
            checkImage.setImageDrawable(getResources().getDrawable(MediaPickerIcons.getUncheckedIcon()));

        }
    }

    /**
     * Request sizes for each screen size class, which setCover passes as both dimensions.
     */
    private enum ImageSize2 {
        SMALL(100), NORMAL(180), LARGE(320);

        int value;

        ImageSize2(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
