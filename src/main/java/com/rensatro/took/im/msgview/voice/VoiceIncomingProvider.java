/*
 * Renders received voice messages. The constructor converts the width constants to pixels once.
 * bindViews inflates the voice layout into the content container. bind chooses between the
 * download spinner and the icon state, then sets a duration label whose minimum width grows with
 * the clip's length. createContentView is a hook that VoiceOutgoingProvider overrides for its
 * right-side layout, while reusing bindViews and setDurationText.
 */
package com.rensatro.took.im.msgview.voice;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.im.msgview.CommonMessageProvider;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.transfer.VoicePlayer;
import com.garbenor.im.ui.messageviewprovider.CommonMessageViewProvider;
import com.garbenor.utils.CommonUtils;

public class VoiceIncomingProvider extends CommonMessageProvider<VoiceIncomingProvider.VoiceViewHolder> {

    protected static class VoiceViewHolder extends CommonMessageViewProvider.CommonViewHolder {
        public ImageView voiceIcon;
        public TextView durationView;
        public ProgressBar downloadProgress;
    }

    /**
     * These are pixel values of 30dp and 2dp, computed in the constructor because the conversion
     * needs a Context.
     */
    protected int baseWidth;
    protected int widthStep;

    public VoiceIncomingProvider(Context context) {
        baseWidth = CommonUtils.dipToPixel(context, 30);
        widthStep = CommonUtils.dipToPixel(context, 2);
    }

    @Override
    public boolean accepts(ChatMessage message) {
        return message.getType() == 2 && !message.isFromSelf();
    }

    @Override
    protected VoiceViewHolder createViewHolder() {
        return new VoiceViewHolder();
    }

    protected View createContentView(Context ctx) {
        return LayoutInflater.from(ctx).inflate(R.layout.message_content_voice_left, null);
    }

    @Override
    protected void bindViews(View v, VoiceViewHolder holder, ChatMessage message) {
        super.bindViews(v, holder, message);

        View contentView = createContentView(v.getContext());
        contentView.setClickable(false);
        holder.voiceIcon = (ImageView) contentView.findViewById(R.id.ivVoice);
        holder.durationView = (TextView) contentView.findViewById(R.id.tvVoice);
        holder.downloadProgress = (ProgressBar) contentView.findViewById(R.id.pbDownload);
        // The voice content wraps its size and is centred vertically inside the container.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        holder.contentView.addView(contentView, lp);
        // The bubble side is chosen from the sender, so the outgoing subclass gets the right
        // bubble from this same method.
        holder.contentView.setBackgroundResource(message.isFromSelf() ? R.mipmap.chat_bubble_right : R.mipmap.chat_bubble_left);
    }

    @Override
    protected void bind(VoiceViewHolder holder, ChatMessage message) {
        ImageView icon = holder.voiceIcon;
        // While the audio is downloading, the spinner takes the icon's place.
        if (message.isDownloading()) {
            holder.downloadProgress.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
        } else {
            holder.downloadProgress.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            // Active playback outranks the played and unplayed states; an animation-list drawable
            // does not run until start() is called on it.
            if (VoicePlayer.getInstance().isPlaying(message)) {
                icon.setImageResource(R.drawable.animlist_play_voice);
                ((AnimationDrawable) icon.getDrawable()).start();
            } else {
                if (message.isPlayed()) {
                    icon.setImageResource(R.drawable.voice_played);
                } else {
                    if (message.isFileExists()) {
                        icon.setImageResource(R.drawable.voice_playing_unplay);
                    } else {
                        // A message marked downloaded whose file is missing keeps the unplayed
                        // icon but shows the warning.
                        if (message.isDownloaded()) {
                            icon.setImageResource(R.drawable.voice_playing_unplay);
                            setViewVisible(holder.warningView, true);
                        } else {
                            icon.setImageResource(R.drawable.voice_playing_unplay);
                        }
                    }

                }
            }
        }
        setDurationText(holder.durationView, message);
    }

    protected void setDurationText(TextView durationText, ChatMessage message) {
        int duration = message.getVoiceSeconds();
        // Minimum width is base + (seconds - 1) * step: 10 seconds gives 30dp + 9 * 2dp = 48dp,
        // and 1 second gives exactly the base. The text is the seconds followed by a double quote,
        // such as 10".
        durationText.setMinimumWidth(baseWidth + (duration - 1) * widthStep);
        durationText.setText(String.valueOf(duration + "\""));
    }
}
