/*
 * Builds chat rows for the sender's own voice messages by reusing the left-side logic with the
 * right-hand layout, a rotated icon and dark duration text.
 */
package com.rensatro.took.activity.home;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.model.ChatMsg;
import com.rensatro.took.model.MsgContent;

public class VoiceRightProvider extends VoiceLeftProvider {

	@Override
	protected void bindContent(ViewHolder holder, ChatMsg chatMsg) {
		bindPlaybackState((VoiceViewHolder)holder, chatMsg);
	}

	public VoiceRightProvider(Context context){
		super(context);
	}
	
	@Override
	public boolean accepts(ChatMsg chatMsg) {
		return chatMsg.msg.type == MsgContent.MSG_TYPE_VOICE && chatMsg.isFromSelf();
	}
	
	@Override
	protected void bindVoiceView(View convertView, VoiceViewHolder holder, ChatMsg chatMsg) {
		super.bindVoiceView(convertView, holder, chatMsg);
		// The MATRIX scale type is needed for the image matrix below to take effect.
		holder.voiceIcon.setScaleType(ImageView.ScaleType.MATRIX);
		holder.voiceIcon.setImageResource(R.drawable.voice_played);
		// The drawable's intrinsic size is used to find its centre.
		int ivWidth=holder.voiceIcon.getDrawable().getIntrinsicWidth();                                 //图片的真实宽高   
		int ivHeight=holder.voiceIcon.getDrawable().getIntrinsicHeight();
		
        Matrix matrix=new Matrix();
        float x = ivWidth/2.0F;
        float y = ivHeight/2.0F;
        // A 180° turn about the drawable's centre points the icon the other way; a 40×40 drawable
        // turns about (20, 20).
        matrix.setRotate(180,x, y);
        holder.voiceIcon.setImageMatrix(matrix);
	}
	
	@Override
	protected void bindPlaybackState(VoiceViewHolder holder,ChatMsg chatMsg){
		super.bindPlaybackState(holder, chatMsg);
		// Runs after the base method, replacing the white colour that method just set.
		holder.durationText.setTextColor(ContextCompat.getColor(TKApplication.getInstance(), R.color.color_text_black));
	}
	
	@Override
	protected View createVoiceView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.message_content_voice_right, null);
	}
	
}
