/*
 * Renders video messages sent by the user, reusing the incoming layout, cancel button and duration
 * formatting but replacing the state logic and the bubble side. The thumbnail is always loaded
 * from the local path. Upload progress takes precedence over download progress. Once neither is
 * running, the duration is shown, plus a warning when the upload did not succeed.
 */
package com.rensatro.took.im.msgview.video;

import android.view.View;

import com.rensatro.took.R;
import com.framework.core.AppContext;
import com.garbenor.im.ChatMessage;

public class OutgoingVideoProvider extends IncomingVideoProvider {

    @Override
    public boolean accepts(ChatMessage message) {
        return message.isFromSelf() && message.getType() == 4;
    }

    @Override
    protected void bind(VideoViewHolder holder, ChatMessage message) {
        // The boolean result of the load is not checked here, so no fallback image is set when the
        // load fails.
        AppContext.loadLocalImage(holder.thumbView, message.getThumbFilePath());
        // During an upload or download, the progress bar and cancel button are visible and the
        // duration is hidden.
        if (message.isUploading()) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(message.getUploadPercentage());
            holder.durationView.setVisibility(View.GONE);
            holder.btnView.setVisibility(View.VISIBLE);
        } else if (message.isDownloading()) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(message.getDownloadPercentage());
            holder.durationView.setVisibility(View.GONE);
            holder.btnView.setVisibility(View.VISIBLE);
        } else {
            if (message.isUploadSuccess()) {
                holder.progressBar.setVisibility(View.GONE);
                holder.durationView.setVisibility(View.VISIBLE);
                holder.durationView.setText(formatDuration(message.getVideoSeconds()));
                holder.btnView.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                setViewVisible(holder.warningView, true);
                holder.durationView.setVisibility(View.VISIBLE);
                holder.durationView.setText(formatDuration(message.getVideoSeconds()));
                holder.btnView.setVisibility(View.GONE);
            }
        }


    }

    @Override
    protected void onBindContent(VideoViewHolder holder, ChatMessage message) {
        holder.contentView.setBackgroundResource(R.mipmap.chat_bubble_right);
    }
}
