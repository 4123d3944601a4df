/*
 * Draws incoming voice messages. Each holder gets the left-hand voice layout once, in initViews.
 * On every bind, updateViews picks the spinner or the icon and showDuration sets the text and a
 * minimum width that grows with the clip's length. The two width steps are converted from dp to
 * pixels once in the constructor, and SelfVoiceMessageViewProvider overrides the layout and the
 * state logic.
 */
package com.garbenor.im.voice;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.utils.CommonUtils;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.transfer.VoicePlayer;
import com.garbenor.im.ui.messageviewprovider.CommonMessageViewProvider;
import com.garbenor.im.ui.messageviewprovider.CommonMessageViewProvider.CommonViewHolder;
import com.garbenor.library.R;

public class VoiceMessageViewProvider extends CommonMessageViewProvider{

	protected int baseWidth;
	protected int widthStep;
	
	public VoiceMessageViewProvider(Context context){
		// A 30 dp base and a 2 dp step per second. showDuration combines them into the bubble's
		// minimum width.
		baseWidth = CommonUtils.dipToPixel(context, 30);
		widthStep = CommonUtils.dipToPixel(context, 2);
	}
	
	@Override
	public boolean accepts(ChatMessage chatMessage) {
		return chatMessage.getType() == 2 && !chatMessage.isFromSelf();
	}
	
	@Override
	protected void bindViews(View view,CommonViewHolder holder,ChatMessage cm) {
		// The casts rely on createViewHolder always building a VoiceViewHolder through
		// newViewHolder.
		initViews(view,(VoiceViewHolder) holder, cm);
	}

	@Override
	protected void bind(CommonViewHolder holder,ChatMessage cm) {
		updateViews((VoiceViewHolder) holder, cm);
	}

	@Override
	protected CommonViewHolder createViewHolder() {
		return newViewHolder();
	}
	
	protected VoiceViewHolder newViewHolder(){
		return new VoiceViewHolder();
	}
	
	protected void initViews(View view,VoiceViewHolder holder,ChatMessage cm){
		super.bindViews(view, holder, cm);
		View contentView = inflateLayout(view.getContext());
		// A non-clickable content view lets taps reach the parent bubble rather than being
		// consumed here.
		contentView.setClickable(false);
		holder.iconView = (ImageView) contentView.findViewById(R.id.ivVoice);
		holder.durationView = (TextView) contentView.findViewById(R.id.tvVoice);
		holder.progressBar = (ProgressBar) contentView.findViewById(R.id.pbDownload);
		// The content is vertically centered in holder.contentView and sized to its own content.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER_VERTICAL);
		holder.contentView.addView(contentView,lp);
	}
	
	/**
	 * Subclasses override this to supply a different layout. The ids ivVoice, tvVoice and
	 * pbDownload must exist in any layout returned here.
	 */
	protected View inflateLayout(Context context){
		return LayoutInflater.from(context).inflate(R.layout.message_content_voice_left, null);
	}
	
	protected void updateViews(VoiceViewHolder holder,ChatMessage cm){
		if(cm.isDownloading()){
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.iconView.setVisibility(View.GONE);
		}else{
			ImageView icon = holder.iconView;
			holder.progressBar.setVisibility(View.GONE);
			icon.setVisibility(View.VISIBLE);
			// Playing takes priority over played, and played over unplayed, so a clip that is
			// playing animates whether or not it has been played before.
			if(VoicePlayer.getInstance().isPlaying(cm)){
				icon.setImageResource(R.drawable.animlist_play_voice);
				AnimationDrawable drawable = (AnimationDrawable) icon.getDrawable(); 
				drawable.start();
			}else if(cm.isPlayed()){
				icon.setImageResource(R.drawable.voice_played);
			}else{
				if(cm.isFileExists()){
					icon.setImageResource(R.drawable.voice_playing_unplay);
				}else{
					// Every unplayed case uses the same icon. Only a message marked downloaded
					// whose file is missing also shows the warning.
					if(cm.isDownloaded()){
						icon.setImageResource(R.drawable.voice_playing_unplay);
						setViewVisible(holder.warningView, true);
					}else{
						icon.setImageResource(R.drawable.voice_playing_unplay);
					}
				}
			}
		}
		showDuration(holder.durationView,cm);
	}
	
	protected void showDuration(TextView tv,ChatMessage cm){
		int duration = cm.getVoiceSeconds();
		// Each second beyond the first adds one step. For a 10-second clip the width is 30 dp + 9
		// × 2 dp = 48 dp and the text reads 10". A zero-second clip gives 28 dp.
		tv.setMinimumWidth(baseWidth + (duration - 1) * widthStep);
		tv.setText(duration + "\"");
	}
	
	protected static class VoiceViewHolder extends CommonViewHolder{
		public ImageView iconView;
		public ProgressBar progressBar;
		public TextView durationView;
	}
}
