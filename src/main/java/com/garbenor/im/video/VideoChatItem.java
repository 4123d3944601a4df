/*
 * Adds a video entry to the chat extension menu. Tapping it opens the picker under request code
 * 15002, the same code VideoMessageType gives its VideoLinkLauncher. The chosen file and its
 * length in milliseconds go to ChatActivity.sendVideo.
 */
package com.garbenor.im.video;

import android.app.Activity;

import com.framework.core.AppContext;
import com.garbenor.common.picker.VideoPicker;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.ChatExtension;

public class VideoChatItem extends ChatExtension implements VideoPicker.VideoCallback{

	public VideoChatItem(String name, int icon) {
		super(name, icon);
	}

	@Override
	public void attachTo(ChatActivity activity) {
		// Without external storage, no media loader is registered for 15002, yet onItemClick still
		// calls launchPicker with that code.
		if (AppContext.isExternalStorageAvailable()) {
			activity.setMediaLoader(15002, this);
		}
	}

	@Override
	public void onItemClick(ChatActivity activity) {
		activity.launchPicker(15002);
	}

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public void onVideoPicked(Activity activity, String filepath,
			long milliseconds) {
		// The cast only succeeds when the picker reports back with the ChatActivity that launched
		// it.
		ChatActivity ca = (ChatActivity) activity;
		ca.sendVideo(filepath, milliseconds);
	}
}
