/*
 * Draws voice messages the user sent. It reuses the incoming provider's holder and duration width,
 * swaps in the right-hand layout, and rotates the speaker icon. Its state update combines upload
 * and download progress and treats a failed upload as a warning.
 */
package com.garbenor.im.voice;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.im.ChatMessage;
import com.garbenor.im.transfer.VoicePlayer;
import com.garbenor.library.R;

public class SelfVoiceMessageViewProvider extends VoiceMessageViewProvider{

	public SelfVoiceMessageViewProvider(Context context) {
		super(context);
	}

	@Override
	public boolean accepts(ChatMessage chatMessage) {
		// This matches only type 2 messages sent by the user, the reverse of
		// VoiceMessageViewProvider.accepts.
		return chatMessage.getType() == 2 ? chatMessage.isFromSelf():false;
	}
	
	@Override
	protected void updateViews(VoiceViewHolder holder,ChatMessage cm) {
		// Upload and download both show the same spinner in place of the icon, with no percentage.
		if(cm.isUploading() || cm.isDownloading()){
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.iconView.setVisibility(View.GONE);
		}else{
			ImageView icon = holder.iconView;
			holder.progressBar.setVisibility(View.GONE);
			icon.setVisibility(View.VISIBLE);
			// After a successful upload, the icon animates while VoicePlayer is playing this
			// message and shows the played icon otherwise. Any other finished state shows the
			// played icon with the warning.
			if(cm.isUploadSuccess()){
				if(VoicePlayer.getInstance().isPlaying(cm)){
					icon.setImageResource(R.drawable.animlist_play_voice);
					// The cast requires animlist_play_voice to be an animation-list resource.
					// start() is needed because the frames do not run on their own.
					AnimationDrawable drawable = (AnimationDrawable) icon.getDrawable(); 
					drawable.start();
				}else{
					icon.setImageResource(R.drawable.voice_played);
				}
			}else{
				icon.setImageResource(R.drawable.voice_played);
				setViewVisible(holder.warningView, true);
			}
		}
		
		showDuration(holder.durationView,cm);
	}
	
	@Override
	protected void initViews(View view,VoiceViewHolder holder,ChatMessage cm) {
		super.initViews(view, holder, cm);
		
		// mirror the voice icon for messages sent by the user
		holder.iconView.setScaleType(ImageView.ScaleType.MATRIX);
		// The drawable is set first so its intrinsic size can be read for the rotation pivot.
		holder.iconView.setImageResource(R.drawable.voice_playing_unplay);
		int width = holder.iconView.getDrawable().getIntrinsicWidth();
		int height = holder.iconView.getDrawable().getIntrinsicHeight();
		
		Matrix matrix = new Matrix();
		// A 180-degree rotation around the drawable's center. The matrix stays on the view in
		// MATRIX scale mode, so icons set later in updateViews are rotated about this same point.
		matrix.setRotate(180, width/2f, height/2f);
		holder.iconView.setImageMatrix(matrix);
	}
	
	@Override
	protected View inflateLayout(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.message_content_voice_right, null);
	}
}
