/*
 * Renders received type 3 photos with a progress bar over the picture, using the same holder hooks
 * as the other providers. Binding chooses among four states: thumbnail still downloading,
 * thumbnail on disk, download finished without a thumbnail, or not yet downloaded.
 */
package com.garbenor.im.photo;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.framework.core.AppContext;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.messageviewprovider.CommonMessageViewProvider;
import com.garbenor.library.R;

public class PhotoViewProvider extends CommonMessageViewProvider{

	protected static class PhotoHolder extends CommonViewHolder{
		public ImageView photoView;
		public ProgressBar progressBar;
	}
	
	@Override
	protected void bindViews(View convertView, CommonViewHolder holder,
			ChatMessage message) {
		addContentView(convertView, (PhotoHolder)holder, message);
	}

	@Override
	protected void bind(CommonViewHolder holder, ChatMessage message) {
		bindPhoto((PhotoHolder)holder, message);
	}

	@Override
	protected CommonViewHolder createViewHolder() {
		return createHolder();
	}
	
	@Override
	public boolean accepts(ChatMessage message) {
		return message.getType() == 3 && !message.isFromSelf();
	}
	
	/**
	 * Every branch sets the image and the progress bar, and the two no-thumbnail branches also set
	 * the warning view, so a reused holder drops the state of its previous row.
	 */
	protected void bindPhoto(PhotoHolder photoHolder,ChatMessage message){
		ProgressBar pb = photoHolder.progressBar;
		if (message.isThumbDownloading()) {
			photoHolder.photoView.setImageResource(R.drawable.chat_img);
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(message.getThumbDownloadPercentage());
		} else {
			if (message.isThumbFileExists()) {
				// Prefer the full image, fall back to the thumbnail
				if (message.isFileExists()) {
					// When loadLocalImage returns false, the placeholder chat_img is shown
					// instead.
					if(!AppContext.loadLocalImage(photoHolder.photoView, message.getFilePath())){
						photoHolder.photoView.setImageResource(R.drawable.chat_img);
					}
				} else {
					if(!AppContext.loadLocalImage(photoHolder.photoView, message.getThumbFilePath())){
						photoHolder.photoView.setImageResource(R.drawable.chat_img);
					}
				}
			}else{
				// Downloaded but no thumbnail on disk: the download failed
				if(message.isDownloaded()){
					photoHolder.photoView.setImageResource(R.drawable.chat_img_wrong);
					photoHolder.warningView.setVisibility(View.VISIBLE);
				}else{
					photoHolder.photoView.setImageResource(R.drawable.chat_img);
					photoHolder.warningView.setVisibility(View.GONE);
				}
			}
			// The bar is hidden in every state except thumbnail downloading.
			pb.setVisibility(View.GONE);
		}
	}
	
	protected PhotoHolder createHolder(){
		return new PhotoHolder();
	}
	
	/**
	 * Runs the base setup before adding the photo layout to holder.contentView.
	 */
	protected void addContentView(View v,PhotoHolder holder,ChatMessage buddyChat){
		
		super.bindViews(v, holder, buddyChat);
		
		LayoutInflater inflater = LayoutInflater.from(v.getContext());
		
		final View contentView = inflater.inflate(R.layout.message_content_photo, null);
		holder.photoView = (ImageView)contentView.findViewById(R.id.ivPhoto);
		holder.progressBar = (ProgressBar)contentView.findViewById(R.id.pb);
		// A maximum of 100 lets setProgress take the percentages passed in bindPhoto.
		holder.progressBar.setMax(100);
		holder.contentView.addView(contentView);
	}
}
