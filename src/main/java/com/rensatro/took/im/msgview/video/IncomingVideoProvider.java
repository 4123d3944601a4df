/*
 * Renders video chat messages received from other users. bindViews builds each row once: it
 * inflates the video layout into the shared content container and styles the common button as a
 * cancel button. bind then updates the thumbnail, progress bar, duration label and warning from
 * the message state. A thumbnail download takes precedence over a video download, which takes
 * precedence over the finished state. OutgoingVideoProvider extends this class to reuse the same
 * views and the duration formatting.
 */
package com.rensatro.took.im.msgview.video;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.im.msgview.CommonMessageProvider;
import com.framework.core.AppContext;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.messageviewprovider.CommonMessageViewProvider;
import com.garbenor.utils.CommonUtils;

public class IncomingVideoProvider extends CommonMessageProvider<IncomingVideoProvider.VideoViewHolder> {

    @Override
    protected void bindViews(View v, VideoViewHolder holder, ChatMessage message) {
        super.bindViews(v, holder, message);

        // The layout is inflated with a null parent, so it is attached only by the addView call
        // below; the three lookups must run before that so the holder keeps direct references.
        View contentView = LayoutInflater.from(v.getContext()).inflate(R.layout.message_content_video, null);
        holder.thumbView = (ImageView) contentView.findViewById(R.id.ivVideo);
        holder.durationView = (TextView) contentView.findViewById(R.id.tvTime);
        holder.progressBar = (ProgressBar) contentView.findViewById(R.id.pb);

        holder.contentView.addView(contentView);

        // The button always reads "cancel" and is made visible only while the video itself is
        // downloading.
        holder.btnView.setText(R.string.cancel);
        holder.btnView.setPadding(CommonUtils.dipToPixel(v.getContext(), 10),
                CommonUtils.dipToPixel(v.getContext(), 3),
                CommonUtils.dipToPixel(v.getContext(), 10),
                CommonUtils.dipToPixel(v.getContext(), 3));
        holder.btnView.setTextColor(ContextCompat.getColor(v.getContext(), R.color.color_white));
        holder.btnView.setBackgroundResource(R.drawable.shape_rect_btn_main_color);
    }

    @Override
    protected void bind(VideoViewHolder holder, ChatMessage message) {
        // While the thumbnail is still being fetched, there is nothing to preview yet, so the
        // default image and the thumbnail percentage are shown, with no cancel button and no
        // duration.
        if (message.isThumbDownloading()) {
            holder.btnView.setVisibility(View.GONE);
            holder.thumbView.setImageResource(R.drawable.msg_video_default);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(message.getThumbDownloadPercentage());
            holder.durationView.setVisibility(View.GONE);
        } else {
            // The video is downloading: the cancel button appears, and the local thumbnail is
            // shown when it exists and loads, otherwise the default image; the bar tracks the
            // video percentage rather than the thumbnail percentage.
            if (message.isDownloading()) {
                holder.btnView.setVisibility(View.VISIBLE);
                holder.thumbView.setImageResource(R.drawable.msg_video_default);
                if (message.isThumbFileExists()) {
                    boolean result = AppContext.loadLocalImage(holder.thumbView, message.getThumbFilePath());
                    if (!result) {
                        holder.thumbView.setImageResource(R.drawable.msg_video_default);
                    }
                } else {
                    holder.thumbView.setImageResource(R.drawable.msg_video_default);
                }
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(message.getDownloadPercentage());
                holder.durationView.setVisibility(View.GONE);
            } else {
                // Neither download is running. A thumbnail file that fails to load, or a message
                // marked downloaded with no thumbnail file, gets the error image and the warning,
                // and no duration is shown.
                holder.btnView.setVisibility(View.GONE);
                boolean showDuration = true;
                if (message.isThumbFileExists()) {
                    boolean result = AppContext.loadLocalImage(holder.thumbView, message.getThumbFilePath());
                    if (!result) {
                        holder.thumbView.setImageResource(R.drawable.chat_img_wrong);
                        holder.warningView.setVisibility(View.VISIBLE);
                        showDuration = false;
                    }
                } else {
                    // With no thumbnail file, a message that is not downloaded yet just shows the
                    // placeholder.
                    if (!message.isDownloaded()) {
                        holder.thumbView.setImageResource(R.drawable.msg_video_default);
                        holder.warningView.setVisibility(View.GONE);
                    } else {
                        holder.thumbView.setImageResource(R.drawable.chat_img_wrong);
                        holder.warningView.setVisibility(View.VISIBLE);
                        showDuration = false;
                    }

                }
                holder.progressBar.setVisibility(View.GONE);
                if (showDuration) {
                    holder.durationView.setVisibility(View.VISIBLE);
                    holder.durationView.setText(formatDuration(message.getVideoSeconds()));
                } else {
                    holder.durationView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onBindContent(VideoViewHolder holder, ChatMessage message) {
        holder.contentView.setBackgroundResource(R.mipmap.chat_bubble_left);
    }

    /**
     * Splits whole seconds into minutes and seconds and pads each to two digits when below 10, so
     * 75 gives "01:15" and 605 gives "10:05"; minutes are not capped, so 6000 gives "100:00".
     */
    protected String formatDuration(int length) {
        int minutes = length / 60;
        int seconds = length % 60;
        String minutesString = minutes > 9 ? String.valueOf(minutes) : "0" + minutes;
        String secondsString = seconds > 9 ? String.valueOf(seconds) : "0" + seconds;
        return minutesString + ":" + secondsString;
    }

    @Override
    public boolean accepts(ChatMessage message) {
        // Type code 4 marks a video message; this is the exact complement of the outgoing
        // provider's test, so every video message matches exactly one of the two.
        return !message.isFromSelf() && message.getType() == 4;
    }

    /**
     * Adds the video views to the common holder; bindViews fills these fields and bind only reads
     * them.
     */
    protected static class VideoViewHolder extends CommonMessageViewProvider.CommonViewHolder {
        public ImageView thumbView;
        public TextView durationView;
        public ProgressBar progressBar;
    }

    @Override
    protected VideoViewHolder createViewHolder() {
        return new VideoViewHolder();
    }
}
