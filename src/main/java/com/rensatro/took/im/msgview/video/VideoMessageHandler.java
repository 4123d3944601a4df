/*
 * Wires video messages into the chat. It registers the incoming and outgoing view providers with
 * the adapter, supplies a VideoMessageUploader for transfers, and registers a VideoLauncher plugin
 * on each chat activity.
 */
package com.rensatro.took.im.msgview.video;

import com.rensatro.took.R;
import com.rensatro.took.im.VideoMessageUploader;
import com.framework.core.ActivityPlugin;
import com.garbenor.im.transfer.FileUploader;
import com.garbenor.im.video.VideoMessageType;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.MessageAdapter;

public class VideoMessageHandler extends VideoMessageType {
    @Override
    public void initAdapter(MessageAdapter adapter) {
        adapter.addViewProvider(new IncomingVideoProvider());
        adapter.addViewProvider(new OutgoingVideoProvider());
    }

    @Override
    public FileUploader getDataProvider() {
        return new VideoMessageUploader();
    }

    @Override
    public ActivityPlugin createChatProcessor(ChatActivity activity) {
        // 15002 becomes the launcher's album request code, and priority is passed to setMode,
        // which launch compares against 0 to decide whether to show its menu.
        activity.registerPlugin(
                new VideoLauncher(15002)
                        .setTitle(activity.getString(R.string.video))
                        .setMode(priority));
        return this;
    }
}
