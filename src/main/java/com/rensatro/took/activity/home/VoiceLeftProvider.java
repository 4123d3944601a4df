/*
 * Builds chat rows for voice messages received from others, and serves as the base for the
 * sender's own voice rows. If the audio file is already on disk, binding shows the duration and
 * wires a play listener. Otherwise it starts a download and finishes the same setup when the
 * download succeeds. One play listener is kept per message and reused across rebinds, and it
 * reports changes in play state as events.
 */
package com.rensatro.took.activity.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.model.ChatMsg;
import com.rensatro.took.model.MsgContent;
import com.garbenor.common.sound.VoiceFileSource;
import com.garbenor.common.sound.VoicePlayer;
import com.framework.core.EventManager;
import com.garbenor.utils.CommonUtils;

import java.util.WeakHashMap;

public class VoiceLeftProvider extends BaseChatProvider {

	/**
	 * These overrides route the base provider's hooks to protected methods that the right-side
	 * subclass overrides.
	 */
	@Override
	protected ViewHolder createViewHolder() {
		return newViewHolder();
	}

	@Override
	protected void bindViews(View convertView, ViewHolder holder, ChatMsg chatMsg) {
		bindVoiceView(convertView, (VoiceViewHolder)holder, chatMsg);
	}

	@Override
	protected void bindContent(ViewHolder holder, ChatMsg chatMsg) {
		bindPlaybackState((VoiceViewHolder)holder, chatMsg);
	}
	
	/**
	 * The duration label width grows by one step per second: with 30dp and 2dp, 1s gives 30dp and
	 * 10s gives 30 + 9 × 2 = 48dp.
	 */
	protected int minWidth;
	protected int widthStep;
	/**
	 * Weak keys let a message's play listener be dropped once nothing else references that
	 * message.
	 */
	private WeakHashMap<ChatMsg, VoicePlayListener> voicePlayers;
	
	public VoiceLeftProvider(Context context){
		super();
		minWidth = CommonUtils.dipToPixel(context, 30);
		widthStep = CommonUtils.dipToPixel(context, 2);
		voicePlayers = new WeakHashMap<ChatMsg, VoicePlayListener>();
	}
	
	@Override
	public boolean accepts(ChatMsg chatMsg) {
		// The sender's own voice messages go to the right-side subclass instead.
		return chatMsg.msg.type == MsgContent.MSG_TYPE_VOICE && !chatMsg.isFromSelf();
	}
	
	protected VoiceViewHolder newViewHolder(){
		return new VoiceViewHolder();
	}
	
	protected void bindVoiceView(View convertView ,VoiceViewHolder holder,ChatMsg chatMsg){
		super.bindViews(convertView, holder, chatMsg);
		View voiceView = createVoiceView(convertView.getContext());
		voiceView.setClickable(false);
		holder.voiceIcon = (ImageView) voiceView.findViewById(R.id.ivVoice);
		holder.durationText = (TextView) voiceView.findViewById(R.id.tvVoice);
		holder.downloadProgress = (ProgressBar) voiceView.findViewById(R.id.pbDownload);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_VERTICAL);
		holder.contentView.addView(voiceView,layoutParams);
		// The bubble follows the sender, so the subclass that reuses this method gets the
		// right-hand bubble.
		holder.contentView.setBackgroundResource(chatMsg.isFromSelf() ? R.mipmap.chat_bubble_right : R.mipmap.chat_bubble_left);
	}
	
	protected View createVoiceView(Context context){
		return LayoutInflater.from(context).inflate(R.layout.message_content_voice_left, null);
	}
	
	protected void bindPlaybackState(VoiceViewHolder holder,ChatMsg chatMsg){
		// Recorded so download callbacks can tell whether this holder was rebound to another
		// message in the meantime.
		holder.boundMsg = chatMsg;
		if (chatMsg.isMsgFileExists()) {
			holder.voiceIcon.setImageResource(R.drawable.voice_played);
			holder.voiceIcon.setVisibility(View.VISIBLE);
			holder.downloadProgress.setVisibility(View.GONE);
			setDurationText(holder.durationText,chatMsg.msg.length);
			// Created once per message; later binds only point its icon at the current holder's
			// view.
			if(!voicePlayers.containsKey(chatMsg)){
				voicePlayers.put(chatMsg, new VoicePlayListener(new VoicePlayer.FilePathSource(chatMsg.getMsgFilePath())));
			}
			holder.contentView.setOnClickListener(voicePlayers.get(chatMsg).setIcon(holder.voiceIcon));
		} else {
			// Until the file exists, clicks go to the provider's own listener.
			holder.contentView.setOnClickListener(this);
			// A download is started on every bind while the file is missing.
			new VoiceDownloadTask(chatMsg.msg.audiourl, chatMsg.getMsgFilePath()) {
				
				@Override
				void onSuccess() {
					// The row now shows another message, so this result is dropped.
					if (holder.boundMsg != chatMsg) {
						return;
					}
					holder.downloadProgress.setVisibility(View.GONE);
					holder.voiceIcon.setVisibility(View.VISIBLE);
					holder.voiceIcon.setImageResource(R.drawable.voice_played);
					setDurationText(holder.durationText,chatMsg.msg.length);
					if(!voicePlayers.containsKey(chatMsg)){
						voicePlayers.put(chatMsg, new VoicePlayListener(new VoicePlayer.FilePathSource(chatMsg.getMsgFilePath())));
					}
					holder.contentView.setOnClickListener(voicePlayers.get(chatMsg).setIcon(holder.voiceIcon));
				}
				
				@Override
				void onStart() {
					holder.downloadProgress.setVisibility(View.VISIBLE);
					holder.voiceIcon.setVisibility(View.GONE);
				}
				
				@Override
				void onProgress(int progress) {
					
				}
				
				@Override
				void onFailure(Exception e) {
					if (holder.boundMsg != chatMsg) {
						return;
					}
					holder.downloadProgress.setVisibility(View.GONE);
					holder.voiceIcon.setVisibility(View.VISIBLE);
				}
			}.execute();
		}
		// White duration text; the right-side subclass replaces it after calling this method.
		holder.durationText.setTextColor(ContextCompat.getColor(TKApplication.getInstance(), R.color.color_white));
	}
	
	private void setDurationText(TextView tv,String duration){
		// An empty duration leaves the label untouched; otherwise the duration must parse as whole
		// seconds, shown as the number followed by a double-quote mark.
		if(!TextUtils.isEmpty(duration)){
			int s = Integer.parseInt(duration);
			tv.setMinimumWidth(minWidth+(s-1)*widthStep);
			tv.setText(String.valueOf(s+"\""));
		}
	}

	/**
	 * Toggles playback of one voice file on click and swaps the icon between the static and
	 * animated drawables. It registers with the shared player on construction. It sends
	 * VOICE_PLAY_STATE with 0 on start, 1 on completion, -1 on error and 2 on stop, but only when
	 * the event concerns its own file.
	 */
	private class VoicePlayListener implements View.OnClickListener, VoicePlayer.OnVoicePlayListener{

		VoiceFileSource voice;
		ImageView iconView;
		AnimationDrawable animation;
		public VoicePlayListener(VoiceFileSource voice){
			this.voice = voice;
			VoicePlayer.getInstance().addVoicePlayListener(this);
		}



		 public VoicePlayListener setIcon(ImageView iconView){
			 this.iconView = iconView;
			 return this;
		 }
		@Override
		public void onClick(final View v) {
			if(VoicePlayer.getInstance().isPlaying(voice)){
				VoicePlayer.getInstance().stop();
				iconView.setImageResource(R.drawable.voice_played);
			}else{
				VoicePlayer.getInstance().play(voice);
				iconView.setImageResource(R.drawable.animlist_play_voice);
				// The animation-list drawable has to be started explicitly before it animates.
				animation = (AnimationDrawable)iconView.getDrawable();
				animation.start();
			}
		}

		@Override
		public void onPlayStarted(VoiceFileSource voice) {
			if(this.voice == voice){
				EventManager.getInstance().sendEvent(EventIds.VOICE_PLAY_STATE, new Object[]{0});
			}
		}

		@Override
		public void onPlayCompleted(VoiceFileSource voice) {
			VoicePlayer.getInstance().release();
			if(animation != null){
				animation.stop();
			}
			iconView.setImageResource(R.drawable.voice_played);
			if(this.voice == voice){
				EventManager.getInstance().sendEvent(EventIds.VOICE_PLAY_STATE, new Object[]{1});
			}
		}

		@Override
		public void onPlayError(VoiceFileSource voice) {
			if(this.voice == voice){
				EventManager.getInstance().sendEvent(EventIds.VOICE_PLAY_STATE, new Object[]{-1});
			}
		}

		@Override
		public void onPlayStopped(VoiceFileSource voice) {
			// The icon is reset only if this listener started an animation.
			if(animation != null){
				animation.stop();
				iconView.setImageResource(R.drawable.voice_played);
			}
			if(this.voice == voice){
				EventManager.getInstance().sendEvent(EventIds.VOICE_PLAY_STATE, new Object[]{2});
			}
		}

	}

	protected static class VoiceViewHolder extends ViewHolder{
		public ImageView voiceIcon;
		public TextView durationText;
		public ProgressBar downloadProgress;
		public ChatMsg boundMsg;
	}
}
