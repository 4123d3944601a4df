package com.garbenor.common.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.framework.core.AppContext;
import com.garbenor.audio.RecordManager;

/**
 * Plays one voice file at a time with MediaPlayer. A recording interrupts the playing voice, which
 * plays again when the recording ends.
 */
public abstract class BasePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		RecordManager.RecordListener {

	protected Context context = AppContext.getInstance();
	protected VoiceFileSource currentSource;
	private MediaPlayer mediaPlayer;
	private VoiceFileSource interrupted;

	protected BasePlayer() {
		RecordManager.getInstance(context).addOnRecordListener(this);
	}

	protected abstract void onPlayStarted(VoiceFileSource fileSource);

	protected abstract void onPlayFailed(VoiceFileSource fileSource);

	protected abstract void onPlayInterrupted(VoiceFileSource fileSource);

	/**
	 * Loudspeaker (true) or earpiece; the loudspeaker unless a subclass keeps a setting.
	 */
	public boolean isSpeakerOn() {
		return true;
	}

	/**
	 * Routes sound for a screen that plays voices: loudspeaker or earpiece by isSpeakerOn.
	 */
	public void startSession() {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setMode(isSpeakerOn() ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
		am.setSpeakerphoneOn(isSpeakerOn());
	}

	public void play(VoiceFileSource vfs) {
		startPlay(vfs, false);
	}

	/**
	 * With checkIfPlay, a voice that is already playing goes on; else any voice stops first.
	 */
	public void startPlay(VoiceFileSource vfs, boolean checkIfPlay) {
		if (checkIfPlay && isPlaying(vfs)) {
			return;
		}
		stop();
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setAudioStreamType(isSpeakerOn() ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
			mp.setDataSource(vfs.getVoiceFilePath());
			mp.setOnCompletionListener(this);
			mp.setOnErrorListener(this);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			mp.release();
			onPlayFailed(vfs);
			return;
		}
		mediaPlayer = mp;
		currentSource = vfs;
		onPlayStarted(vfs);
	}

	public boolean isPlaying(VoiceFileSource vfs) {
		return mediaPlayer != null && currentSource == vfs;
	}

	public void stop() {
		if (mediaPlayer != null) {
			stopPlay();
		}
	}

	protected void stopPlay() {
		releasePlayer();
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		currentSource = null;
	}

	/**
	 * Plays again the voice a recording interrupted, when autoResume.
	 */
	public void resume(boolean autoResume) {
		VoiceFileSource vfs = interrupted;
		interrupted = null;
		if (autoResume && vfs != null) {
			play(vfs);
		}
	}

	/**
	 * Stops playing and gives the sound route back to normal.
	 */
	public void release() {
		stop();
		interrupted = null;
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setMode(AudioManager.MODE_NORMAL);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		releasePlayer();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		VoiceFileSource vfs = currentSource;
		releasePlayer();
		onPlayFailed(vfs);
		return true;
	}

	@Override
	public void onRecordStart(boolean success) {
		if (mediaPlayer != null) {
			interrupted = currentSource;
			releasePlayer();
			onPlayInterrupted(interrupted);
		}
	}

	@Override
	public void onRecordEnd(boolean success) {
		resume(true);
	}
}
