/*
 * Renders voice messages sent by the user, reusing the incoming provider's holder, view binding
 * and duration label, with a right-side layout and a mirrored icon. A single spinner covers both
 * upload and download. After that, the icon animates while playing and otherwise shows the played
 * image; a failed upload also shows the warning.
 */
package com.rensatro.took.im.msgview.voice;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.rensatro.took.R;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.transfer.VoicePlayer;

public class VoiceOutgoingProvider extends VoiceIncomingProvider {
    public VoiceOutgoingProvider(Context context) {
        super(context);
    }

    @Override
    public boolean accepts(ChatMessage message) {
        // Requires type 2 sent by the user, the complement of the incoming provider's test.
        return (message.getType() == 2) ? message.isFromSelf() : false;
    }

    @Override
    protected void bind(VoiceViewHolder holder, ChatMessage message) {
        if (message.isUploading() || message.isDownloading()) {
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.voiceIcon.setVisibility(View.GONE);
        } else {
            ImageView icon = holder.voiceIcon;
            holder.downloadProgress.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            if (message.isUploadSuccess()) {
                if (VoicePlayer.getInstance().isPlaying(message)) {
                    icon.setImageResource(R.drawable.animlist_play_voice);
                    ((AnimationDrawable) icon.getDrawable()).start();
                } else {
                    icon.setImageResource(R.drawable.voice_played);
                }
            } else {
                // A failed upload shows the played icon together with the warning.
                icon.setImageResource(R.drawable.voice_played);
                setViewVisible(holder.warningView, true);
            }
        }
        setDurationText(holder.durationView, message);
    }

    @Override
    protected void bindViews(View v, VoiceViewHolder holder, ChatMessage message) {
        super.bindViews(v, holder, message);
        // MATRIX scale type is needed for the image matrix to apply. The icon is rotated 180
        // degrees about the centre of the drawable's intrinsic size (a 40x40 drawable turns about
        // 20,20), so it faces the opposite way from the incoming icon.
        holder.voiceIcon.setScaleType(ImageView.ScaleType.MATRIX);
        holder.voiceIcon.setImageResource(R.drawable.voice_playing_unplay);
        int w = holder.voiceIcon.getDrawable().getIntrinsicWidth();
        int h = holder.voiceIcon.getDrawable().getIntrinsicHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(180, w / 2f, h / 2f);
        holder.voiceIcon.setImageMatrix(matrix);
    }

    @Override
    protected View createContentView(Context ctx) {
        return LayoutInflater.from(ctx).inflate(R.layout.message_content_voice_right, null);
    }
}
