/*
 * Renders picture messages that the current user did not send, as checked in accepts. It plugs
 * into BaseChatProvider's steps. bindViews adds a photo layout into the content frame, and
 * bindExtra sets the left bubble background. bindContent loads picurl through the app's image
 * loader with a placeholder, rounds the corners once loading completes, and makes a content tap
 * open the full picture. The protected helpers are the override points; SelfImageChatProvider
 * changes only the bubble.
 */
package com.rensatro.took.activity.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.activity.LookPictureActivity;
import com.rensatro.took.model.ChatMsg;
import com.rensatro.took.model.MsgContent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * 接收到的非自己发送的图片信息
 *
 */
public class ImageChatProvider extends BaseChatProvider<ImageChatProvider.ImageViewHolder> {

    // 当前Activity
    protected Activity activity;

	/**
	 * Built once per provider and shared by all rows: chat_img shows while loading, for an empty
	 * url and on failure, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions displayOptions;

    /**
     * One listener serves every row; it keeps no per-row state and works on the view the loader
     * passes back.
     */
    private ImageLoadingListener loadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {}

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            RoundedBitmapDrawable roundedBitmapDrawable= RoundedBitmapDrawableFactory.create(TKApplication.getInstance().getResources(),bitmap);
            // RoundedBitmapDrawable takes the radius in pixels, so corners are 20 px whatever the
            // screen density.
            roundedBitmapDrawable.setCornerRadius(20f);
            ((ImageView) view).setImageDrawable(roundedBitmapDrawable);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {}
    };

    private ImageLoadingProgressListener progressListener = new ImageLoadingProgressListener() {

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
        }
    };

	public ImageChatProvider(Activity activity) {
		this.activity = activity;
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.chat_img)
				.showImageForEmptyUri(R.drawable.chat_img).showImageOnFail(R.drawable.chat_img)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}

	@Override
	protected ImageViewHolder createViewHolder() {
		// Needed because the base createViewHolder casts a plain ViewHolder, which lacks the photo
		// fields.
		return createHolder();
	}

	@Override
	protected void bindViews(View view, ImageViewHolder holder, ChatMsg msg) {
		bindPhotoViews(view, holder, msg);
	}

	@Override
	protected void bindExtra(ImageViewHolder holder, ChatMsg msg) {
		bindPhotoExtra(holder, msg);
	}

	@Override
	protected void bindContent(ImageViewHolder holder, ChatMsg msg) {
		bindPhoto(holder, msg);
	}

    @Override
    public boolean accepts(ChatMsg msg) {
        // Requires msg.msg to be non-null; messages sent by the current user are left to
        // SelfImageChatProvider.
        return msg.msg.type==MsgContent.MSG_TYPE_PIC&&!msg.isFromSelf();
    }

	protected void bindPhotoViews(View view, ImageViewHolder holder, ChatMsg msg) {
		// The base binding runs first so contentView exists before the photo layout is added to
		// it. This runs once per new row, so a recycled row keeps its photo view.
		super.bindViews(view, holder, msg);
		View photoView = LayoutInflater.from(view.getContext()).inflate(R.layout.message_content_photo, null);
		holder.photoView = (ImageView) photoView.findViewById(R.id.ivPhoto);
		holder.progressView = (ProgressBar) photoView.findViewById(R.id.pb);
		holder.progressView.setMax(100);
		holder.contentView.addView(photoView);
	}

	// 加载网络图片，点击查看大图
	protected void bindPhoto(ImageViewHolder holder, ChatMsg data) {
		// The progress bar is hidden on every bind, including for recycled rows.
		holder.progressView.setVisibility(View.GONE);
		TKApplication.getImageLoader().displayImage(data.msg.picurl, holder.photoView, displayOptions, loadingListener);
		// This replaces the base click listener on contentView, so the provider's own onClick no
		// longer receives content taps; long-click is unchanged. The message is read from the tag
		// that bindTags sets on each bind, so a recycled row opens its current picture.
		holder.contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChatMsg msg = (ChatMsg) view.getTag();
				LookPictureActivity.launchJustLook(activity, msg.msg.picurl);
			}
		});
	}

	protected ImageViewHolder createHolder() {
		return new ImageViewHolder();
	}

	protected void bindPhotoExtra(ImageViewHolder holder, ChatMsg msg) {
		holder.contentView.setBackgroundResource(R.mipmap.chat_bubble_left);
	}

    protected static class ImageViewHolder extends BaseChatProvider.ViewHolder {
		public ImageView photoView;
		public ProgressBar progressView;
	}


}
