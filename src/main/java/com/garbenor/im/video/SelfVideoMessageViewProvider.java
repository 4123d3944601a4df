/*
 * Draws video messages the user sent. It keeps the holder, layout and duration formatting of
 * VideoMessageViewProvider and replaces only the per-state update. Upload state decides what is
 * visible, and the thumbnail is always loaded from the local file path.
 */
package com.garbenor.im.video;

import android.view.View;
import android.widget.ProgressBar;

import com.framework.core.AppContext;
import com.garbenor.im.ChatMessage;

public class SelfVideoMessageViewProvider extends VideoMessageViewProvider{

	@Override
	public boolean accepts(ChatMessage chatMessage) {
		// Type 4 is the video type that VideoMessageType registers. Requiring isFromSelf keeps
		// this provider apart from the parent, which takes only incoming type 4 messages.
		return chatMessage.isFromSelf() && chatMessage.getType() == 4;
	}
	
	@Override
	protected void updateViews(VideoViewHolder holder,ChatMessage cm) {
		AppContext.loadLocalImage(holder.thumbView, cm.getThumbFilePath());
		
		// The checks run in order: uploading, then downloading, then upload success. Any message
		// matching none of them, such as a failed upload, falls to the last branch.
		if(cm.isUploading()){
			ProgressBar pb = holder.progressBar;
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(cm.getUploadPercentage());
			holder.durationView.setVisibility(View.GONE);
			holder.btnView.setVisibility(View.VISIBLE);
		}else if(cm.isDownloading()){
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(cm.getDownloadPercentage());
			holder.durationView.setVisibility(View.GONE);
			holder.btnView.setVisibility(View.VISIBLE);
		}else if(cm.isUploadSuccess()){
			holder.progressBar.setVisibility(View.GONE);
			holder.durationView.setVisibility(View.VISIBLE);
			holder.durationView.setText(formatDuration(cm.getVideoSeconds()));
			holder.btnView.setVisibility(View.GONE);
		}else{
			// This branch shows the warning icon and still shows the duration, for example "00:42"
			// for 42 seconds.
			holder.progressBar.setVisibility(View.GONE);
			setViewVisible(holder.warningView, true);
			holder.durationView.setVisibility(View.VISIBLE);
			holder.durationView.setText(formatDuration(cm.getVideoSeconds()));
			holder.btnView.setVisibility(View.GONE);
		}
	}
}
