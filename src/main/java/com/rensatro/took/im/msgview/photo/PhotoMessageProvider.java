/*
 * Renders received photo messages. Setup inflates a layout holding an image and a 0–100 progress
 * bar into the shared bubble container. Each bind then chooses the picture, progress and warning
 * from the message's download and file state. The self-sent subclass reuses this setup and
 * replaces only the binding.
 */
package com.rensatro.took.im.msgview.photo;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.rensatro.took.R;
import com.rensatro.took.im.msgview.CommonMessageProvider;
import com.framework.core.AppContext;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.messageviewprovider.CommonMessageViewProvider;

public class PhotoMessageProvider extends CommonMessageProvider<PhotoMessageProvider.PhotoViewHolder>{

	@Override
	public boolean accepts(ChatMessage message) {
		// Type 3 is a photo message; this provider handles received ones
		return message.getType() == 3
				&& !message.isFromSelf();
	}

	@Override
	protected void bind(PhotoViewHolder holder, ChatMessage msg) {
		final ProgressBar progressBar = holder.progressBar;
		// While the thumbnail downloads, the placeholder shows and the bar tracks the percentage,
		// and the warning's visibility is left as it was.
		if(msg.isThumbDownloading()){
			holder.imageView.setImageResource(R.drawable.chat_img);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(msg.getThumbDownloadPercentage());
		}else{
			// The full image is preferred when it exists, otherwise the thumbnail is used, and the
			// placeholder appears if loading the chosen file returns false.
			if (msg.isThumbFileExists()) {
				if (msg.isFileExists()) {
					if(!AppContext.loadLocalImage(holder.imageView,
							msg.getFilePath())){
						holder.imageView.setImageResource(R.drawable.chat_img);
					}
				} else {
					if(!AppContext.loadLocalImage(holder.imageView,
							msg.getThumbFilePath())){
						holder.imageView.setImageResource(R.drawable.chat_img);
					}
				}
			} else {
				// When there is no thumbnail file, a message already marked downloaded shows the
				// broken-image picture and the warning. Otherwise the placeholder shows and the
				// warning is hidden.
				if (msg.isDownloaded()) {
					holder.imageView.setImageResource(R.drawable.chat_img_wrong);
					holder.warningView.setVisibility(View.VISIBLE);
				} else {
					holder.imageView.setImageResource(R.drawable.chat_img);
					holder.warningView.setVisibility(View.GONE);
				}
			}
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected PhotoViewHolder createViewHolder() {
		return new PhotoViewHolder();
	}

	@Override
	protected void bindViews(View root, PhotoViewHolder holder,
			ChatMessage msg) {
		super.bindViews(root, holder, msg);
		View content = LayoutInflater.from(root.getContext()).inflate(R.layout.message_content_photo,null);
		holder.imageView =(ImageView) content.findViewById(R.id.ivPhoto);
		holder.progressBar =(ProgressBar) content.findViewById(R.id.pb);
		// With a max of 100, the message percentages go straight to the bar, so a value of 40
		// fills it to 40 percent.
		holder.progressBar.setMax(100);
		holder.contentView.addView(content);
		holder.contentView.setBackgroundResource(msg.isFromSelf()?R.mipmap.chat_bubble_right:R.mipmap.chat_bubble_left);
	}

	protected static class PhotoViewHolder extends
			CommonMessageViewProvider.CommonViewHolder {
		public ImageView imageView;
		public ProgressBar progressBar;
	}
}
