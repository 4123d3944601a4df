/*
 * Binds self-sent photos on top of the parent's layout. It always tries to show a local image
 * first, then uses the progress bar and warning to show upload progress, thumbnail download
 * progress or a failed upload.
 */
package com.rensatro.took.im.msgview.photo;

import android.view.View;
import android.widget.ProgressBar;

import com.rensatro.took.R;
import com.framework.core.AppContext;
import com.garbenor.im.ChatMessage;

public class SelfPhotoMessageProvider extends PhotoMessageProvider{

	@Override
	public boolean accepts(ChatMessage message) {
		return message.getType()==3?message.isFromSelf():false;
	}

	@Override
	protected void bind(PhotoViewHolder holder, ChatMessage msg) {
		// The thumbnail is tried only when the full file fails to load, and the placeholder is
		// used only when both fail.
		if(!AppContext.loadLocalImage(holder.imageView,
				msg.getFilePath()) && !AppContext.loadLocalImage(holder.imageView,
						msg.getThumbFilePath())){
			holder.imageView.setImageResource(R.drawable.chat_img);
		}
		
		// Upload progress takes priority over thumbnail download progress. When neither is
		// running, the bar hides, and an unsuccessful upload also shows the warning.
		if(msg.isUploading()){
			final ProgressBar progressBar = holder.progressBar;
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(msg.getUploadPercentage());
		}else{
			if(msg.isThumbDownloading()){
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(msg.getThumbDownloadPercentage());
			}else{
				if(msg.isUploadSuccess()){
					holder.progressBar.setVisibility(View.GONE);
				}else{
					holder.progressBar.setVisibility(View.GONE);
					setViewVisible(holder.warningView, true);
				}
			}
		}
	}
	
}
