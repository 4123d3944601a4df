/*
 * Reads and writes notification switches in the "im_notify" preferences file. Each getter reads
 * the stored value on every call, so a change made through a setter is seen by the next read, and
 * every switch counts as on until it has been set.
 */
package com.garbenor.im;

import android.content.Context;
import android.content.SharedPreferences;

import com.framework.core.AppContext;

/**
 * The user's message notification switches (new messages, sound, vibration, per chat), kept in
 * shared preferences.
 */
public class NotifySettings {

	private static final NotifySettings instance = new NotifySettings();

	public static NotifySettings getInstance() {
		return instance;
	}

	private SharedPreferences prefs() {
		return AppContext.getApplication().getSharedPreferences("im_notify", Context.MODE_PRIVATE);
	}

	public boolean isNotifyEnabled() {
		return prefs().getBoolean("notify", true);
	}

	/**
	 * apply() writes to disk in the background but updates the preferences in memory at once, so a
	 * read straight after this sees the new value.
	 */
	public void setNotifyEnabled(boolean enabled) {
		prefs().edit().putBoolean("notify", enabled).apply();
	}

	/** Sound and vibration count only while notifications are on. */
	public boolean isSoundEnabled() {
		// The stored "sound" value is kept while notifications are off, so turning notifications
		// back on restores the earlier sound choice; vibration works the same way.
		return isNotifyEnabled() && prefs().getBoolean("sound", true);
	}

	public void setSoundEnabled(boolean enabled) {
		prefs().edit().putBoolean("sound", enabled).apply();
	}

	public boolean isVibrateEnabled() {
		return isNotifyEnabled() && prefs().getBoolean("vibrate", true);
	}

	public void setVibrateEnabled(boolean enabled) {
		prefs().edit().putBoolean("vibrate", enabled).apply();
	}

	/**
	 * Per-chat switches are kept under "chat_" plus the chat id; no setter in this class writes
	 * them, so the caller's default decides until something else stores one.
	 */
	public boolean isChatNotifyEnabled(String chatId, boolean defaultValue) {
		return prefs().getBoolean("chat_" + chatId, defaultValue);
	}
}
