/*
 * Renders type 3 photos sent by the local user, inheriting the received layout but binding its own
 * upload and download state.
 */
package com.garbenor.im.photo;

import android.view.View;
import android.widget.ProgressBar;

import com.framework.core.AppContext;
import com.garbenor.im.ChatMessage;
import com.garbenor.library.R;

public class SelfPhotoViewProvider extends PhotoViewProvider{
	
	@Override
	public boolean accepts(ChatMessage message) {
		return message.getType() == 3 ? message.isFromSelf() : false;
	}

	@Override
	protected void bindPhoto(PhotoHolder photoHolder, ChatMessage message) {
		// Tries the full file first, then the thumbnail; && stops at the first load that returns
		// true, so the placeholder is set only when both return false.
		if(!AppContext.loadLocalImage(photoHolder.photoView, message.getFilePath())
				&& !AppContext.loadLocalImage(photoHolder.photoView, message.getThumbFilePath())){
			photoHolder.photoView.setImageResource(R.drawable.chat_img);
		}
		
		// Upload progress takes priority over thumbnail download progress; a message that is
		// neither uploading, downloading nor successfully uploaded shows the warning.
		if(message.isUploading()){
			ProgressBar pb = photoHolder.progressBar;
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(message.getUploadPercentage());
		}else if(message.isThumbDownloading()){
	    		photoHolder.progressBar.setVisibility(View.VISIBLE);
	    		photoHolder.progressBar.setProgress(message.getThumbDownloadPercentage());
	    }else if(message.isUploadSuccess()){
	    		photoHolder.progressBar.setVisibility(View.GONE);
	    }else{
	    		photoHolder.progressBar.setVisibility(View.GONE);
		    	setViewVisible(photoHolder.warningView, true);
	    }
	}
}
