/*
 * Turns the base player's hooks into calls on registered listeners, for the one shared player. An
 * explicit stop and an interruption by a recording both reach listeners as onPlayStopped. A
 * failure reaches them as onPlayError, and a voice that plays to its end as onPlayCompleted.
 */
package com.garbenor.common.sound;

import android.media.MediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app-wide player of voice files, telling its listeners what happens to each voice.
 */
public class VoicePlayer extends BasePlayer {

	public interface OnVoicePlayListener {
		void onPlayStarted(VoiceFileSource voice);

		void onPlayCompleted(VoiceFileSource voice);

		void onPlayError(VoiceFileSource voice);

		void onPlayStopped(VoiceFileSource voice);
	}

	/**
	 * A voice given by its file path.
	 */
	public static class FilePathSource implements VoiceFileSource {

		private final String path;

		public FilePathSource(String path) {
			this.path = path;
		}

		@Override
		public String getVoiceFilePath() {
			return path;
		}
	}

	private static VoicePlayer instance;

	public static synchronized VoicePlayer getInstance() {
		if (instance == null) {
			instance = new VoicePlayer();
		}
		return instance;
	}

	private final List<OnVoicePlayListener> listeners = new CopyOnWriteArrayList<OnVoicePlayListener>();

	private VoicePlayer() {
	}

	public void addVoicePlayListener(OnVoicePlayListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onPlayStarted(VoiceFileSource fileSource) {
		for (OnVoicePlayListener l : listeners) {
			l.onPlayStarted(fileSource);
		}
	}

	@Override
	protected void onPlayFailed(VoiceFileSource fileSource) {
		for (OnVoicePlayListener l : listeners) {
			l.onPlayError(fileSource);
		}
	}

	@Override
	protected void onPlayInterrupted(VoiceFileSource fileSource) {
		for (OnVoicePlayListener l : listeners) {
			l.onPlayStopped(fileSource);
		}
	}

	@Override
	protected void stopPlay() {
		// Read before super.stopPlay, which clears currentSource. Starting a new voice stops the
		// old one here, so listeners hear onPlayStopped for it before onPlayStarted for the new
		// one.
		VoiceFileSource vfs = currentSource;
		super.stopPlay();
		if (vfs != null) {
			for (OnVoicePlayListener l : listeners) {
				l.onPlayStopped(vfs);
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Captured first because BasePlayer.onCompletion releases the player and sets
		// currentSource to null.
		VoiceFileSource vfs = currentSource;
		super.onCompletion(mp);
		for (OnVoicePlayListener l : listeners) {
			l.onPlayCompleted(vfs);
		}
	}
}
