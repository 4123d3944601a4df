package com.garbenor.im.ui;

import android.app.Activity;
import android.media.AudioManager;

import com.garbenor.im.transfer.VoicePlayer;

/**
 * Keeps a chat screen's voice state in order around recording: voice keys adjust media volume,
 * and reset stops a voice message that is playing.
 */
public class VoiceRecordHelper {

	public VoiceRecordHelper(Activity activity) {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public void reset() {
		VoicePlayer.getInstance().stop();
	}
}
