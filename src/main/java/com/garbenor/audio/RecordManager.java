package com.garbenor.audio;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records voice from the microphone as AMR-NB files, one recording at a time, and tells listeners
 * when a recording starts and ends.
 */
public class RecordManager {

	public interface RecordListener {
		void onRecordStart(boolean success);

		void onRecordEnd(boolean success);

		/** A recording was dropped before it ended. */
		default void onRecordCancel() {
		}

		/** The microphone could not be used; sent after onRecordStart(false). */
		default void onRecordError() {
		}

		/** The input level while recording. */
		default void onVolumeChanged(double volume) {
		}
	}

	private static RecordManager instance;

	public static synchronized RecordManager getInstance(Context context) {
		if (instance == null) {
			instance = new RecordManager();
		}
		return instance;
	}

	private final List<RecordListener> listeners = new CopyOnWriteArrayList<RecordListener>();
	private MediaRecorder recorder;

	private RecordManager() {
	}

	public void addOnRecordListener(RecordListener listener) {
		listeners.add(listener);
	}

	public void removeOnRecordListener(RecordListener listener) {
		listeners.remove(listener);
	}

	public boolean isRecording() {
		return recorder != null;
	}

	/**
	 * Starts recording into path; false when the microphone can not be used.
	 */
	public synchronized boolean startRecord(String path) {
		stopRecord();
		File parent = new File(path).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		MediaRecorder r = new MediaRecorder();
		boolean ok;
		try {
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(path);
			r.prepare();
			r.start();
			recorder = r;
			ok = true;
		} catch (Exception e) {
			r.release();
			ok = false;
		}
		for (RecordListener l : listeners) {
			l.onRecordStart(ok);
			if (!ok) {
				l.onRecordError();
			}
		}
		return ok;
	}

	/**
	 * Ends the recording; false when none was running or the file is not usable.
	 */
	public synchronized boolean stopRecord() {
		if (recorder == null) {
			return false;
		}
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		recorder.release();
		recorder = null;
		for (RecordListener l : listeners) {
			l.onRecordEnd(ok);
		}
		return ok;
	}
}
