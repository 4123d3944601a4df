/*
 * Draws incoming video messages inside the shared chat bubble. The parent's bindViews and bind
 * hooks forward to initViews, which inflates the video layout once per holder, and updateViews,
 * which runs on every bind. The subclass for sent messages overrides updateViews and reuses the
 * rest. updateViews chooses between thumbnail download progress, video download progress and an
 * idle state that shows either a thumbnail or an error image.
 */
package com.garbenor.im.video;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.core.AppContext;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.messageviewprovider.CommonMessageViewProvider;
import com.garbenor.im.ui.messageviewprovider.CommonMessageViewProvider.CommonViewHolder;
import com.garbenor.library.R;

public class VideoMessageViewProvider extends CommonMessageViewProvider{

	@Override
	protected void bindViews(View view,CommonViewHolder holder,ChatMessage cm) {
		// The cast holds because createViewHolder builds holders through newViewHolder. Any
		// override of newViewHolder must return a VideoViewHolder.
		initViews(view,(VideoViewHolder) holder, cm);
	}

	@Override
	protected void bind(CommonViewHolder holder,ChatMessage cm) {
		updateViews((VideoViewHolder) holder, cm);
	}

	@Override
	protected CommonViewHolder createViewHolder() {
		return newViewHolder();
	}

	@Override
	public boolean accepts(ChatMessage chatMessage) {
		return !chatMessage.isFromSelf() && chatMessage.getType() == 4;
	}
	
	protected VideoViewHolder newViewHolder(){
		return new VideoViewHolder();
	}
	
	protected void initViews(View view,VideoViewHolder holder,ChatMessage cm){
		// super.bindViews runs first to fill the inherited holder fields that this method uses:
		// contentView, btnView and warningView.
		super.bindViews(view, holder, cm);
		View contentView = LayoutInflater.from(view.getContext()).inflate(R.layout.message_content_video, null);
		holder.thumbView = (ImageView) contentView.findViewById(R.id.ivVideo);
		holder.durationView = (TextView) contentView.findViewById(R.id.tvTime);
		holder.progressBar = (ProgressBar) contentView.findViewById(R.id.pb);
		holder.contentView.addView(contentView);
		// btnView is set up once here as a red "cancel" button. updateViews only toggles its
		// visibility, showing it while a transfer is running.
		holder.btnView.setText(R.string.cancel);
		holder.btnView.setTextColor(0xFFA40000);
		holder.btnView.setBackgroundResource(R.drawable.msg_btn_gray);
	}
	
	protected void updateViews(VideoViewHolder holder,ChatMessage cm){
		ProgressBar pb = holder.progressBar;
		if(cm.isThumbDownloading()){
			holder.btnView.setVisibility(View.GONE);
			holder.thumbView.setImageResource(R.drawable.msg_video_default);
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(cm.getThumbDownloadPercentage());
			holder.durationView.setVisibility(View.GONE);
		}else if(cm.isDownloading()){
			holder.btnView.setVisibility(View.VISIBLE);
			holder.thumbView.setImageResource(R.drawable.msg_video_default);
			// The placeholder is set just above, then replaced by the real thumbnail when its file
			// exists. A failed load falls back to the placeholder again.
			if(cm.isThumbFileExists()){
				boolean ret = AppContext.loadLocalImage(holder.thumbView,cm.getThumbFilePath());
				if(!ret){
					holder.thumbView.setImageResource(R.drawable.msg_video_default);
				}
			}else{
				holder.thumbView.setImageResource(R.drawable.msg_video_default);
			}
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(cm.getDownloadPercentage());
			holder.durationView.setVisibility(View.GONE);
		}else{
			holder.btnView.setVisibility(View.GONE);
			boolean showDuration = true;
			// If a thumbnail file exists but cannot be loaded, the error image and warning appear
			// and the duration is hidden. If there is no file although the message counts as
			// downloaded, the result is the same. Only an undownloaded message without a thumbnail
			// gets the placeholder, with the warning hidden.
			if(cm.isThumbFileExists()){
				boolean ret = AppContext.loadLocalImage(holder.thumbView, cm.getThumbFilePath());
				if(!ret){
					holder.thumbView.setImageResource(R.drawable.chat_img_wrong);
					holder.warningView.setVisibility(View.VISIBLE);
					showDuration = false;
				}
			}else{
				if(cm.isDownloaded()){
					holder.thumbView.setImageResource(R.drawable.chat_img_wrong);
					holder.warningView.setVisibility(View.VISIBLE);
					showDuration = false;
				}else{
					holder.thumbView.setImageResource(R.drawable.msg_video_default);
					holder.warningView.setVisibility(View.GONE);
				}
			}
			pb.setVisibility(View.GONE);
			if(showDuration){
				holder.durationView.setVisibility(View.VISIBLE);
				holder.durationView.setText(formatDuration(cm.getVideoSeconds()));
			}else{
				holder.durationView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Pads minutes and seconds to two digits. For example, 75 gives min 1 and sec 15, so "01:15",
	 * and 605 gives "10:05". Minutes have no upper limit, so 6000 gives "100:00".
	 */
	protected String formatDuration(int secs){
		int min = secs / 60;
		int sencond = secs % 60;
		String minStr = min > 9 ? String.valueOf(min) : "0" + min;
		String secStr = sencond > 9 ? String.valueOf(sencond) : "0" + sencond;
		return minStr + ":" + secStr;
	}
	
	protected static class VideoViewHolder extends CommonViewHolder{
		public ImageView thumbView;
		public TextView durationView;
		public ProgressBar progressBar;
	}
}
