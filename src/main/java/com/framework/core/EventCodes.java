/*
 * Hands out int event ids at class initialization: each constant takes ++codeCounter in the order
 * written, so LOGOUT is 1 and the fifty constants take 1 through 50. nextEventCode keeps counting
 * from whatever the counter holds at run time. The ids are not compile-time constants, so they
 * cannot be used as case labels in a switch; compare them with if and ==.
 */
package com.framework.core;

/**
 * The framework's event ids. Each takes the next value of codeCounter, so every id is distinct and
 * positive; subclasses such as the app's EventIds go on counting from where this one stops.
 */
public class EventCodes {

	/**
	 * Holds the last id handed out, 0 before the first; after the fifty constants below it holds
	 * 50.
	 */
	protected static int codeCounter = 0;

	/**
	 * Static initializers run top to bottom, so each id is fixed by its position. Inserting a
	 * constant here shifts every later id up by one, so an id is only meaningful within one build
	 * of the app.
	 */
	public static final int LOGOUT = ++codeCounter;
	public static final int LAUNCH_LOGIN = ++codeCounter;
	public static final int IM_LOGOUT = ++codeCounter;
	public static final int IM_CONFLICT = ++codeCounter;
	public static final int IM_PWD_ERROR = ++codeCounter;
	public static final int IM_LOGIN_ERROR = ++codeCounter;
	public static final int IM_QUERY_LOGIN_STATE = ++codeCounter;
	public static final int NETWORK_CHANGED = ++codeCounter;
	public static final int MEDIA_INTERRUPTED = ++codeCounter;
	public static final int STOP_SOUND = ++codeCounter;
	public static final int CLEAR_NOTIFICATIONS = ++codeCounter;
	public static final int HTTP_DOWNLOAD = ++codeCounter;
	public static final int HTTP_UPLOAD = ++codeCounter;
	public static final int UPLOAD_FILE = ++codeCounter;
	public static final int MESSAGE_SAVE = ++codeCounter;
	public static final int MESSAGE_INSERT = ++codeCounter;
	public static final int MESSAGE_DELETE = ++codeCounter;
	public static final int SEND_MESSAGE = ++codeCounter;
	public static final int RECEIVE_MESSAGE = ++codeCounter;
	public static final int NOTIFY_MESSAGE_ADDED = ++codeCounter;
	public static final int LOAD_CHAT_RECORD = ++codeCounter;
	public static final int DELETE_CHAT_RECORD = ++codeCounter;
	public static final int CHAT_RECORD_DELETED = ++codeCounter;
	public static final int UPLOAD_CHAT_FILE = ++codeCounter;
	public static final int UPLOAD_CHAT_THUMB = ++codeCounter;
	public static final int UPLOAD_CHAT_PHOTO = ++codeCounter;
	public static final int UPLOAD_CHAT_FILE_SUCCESS = ++codeCounter;
	public static final int DOWNLOAD_CHAT_FILE = ++codeCounter;
	public static final int DOWNLOAD_CHAT_THUMB = ++codeCounter;
	public static final int DOWNLOAD_CHAT_VOICE = ++codeCounter;
	public static final int PLAY_VOICE_STARTED = ++codeCounter;
	public static final int PLAY_VOICE_STOPPED = ++codeCounter;
	public static final int VOICE_PLAY_COMPLETED = ++codeCounter;
	public static final int VOICE_PLAY_FAILED = ++codeCounter;
	public static final int VOICE_PLAY_INTERRUPTED = ++codeCounter;
	public static final int RECENT_CHAT_LOAD = ++codeCounter;
	public static final int RECENT_CHAT_UPSERT = ++codeCounter;
	public static final int RECENT_CHAT_DELETE = ++codeCounter;
	public static final int RECENT_CHAT_MARK_READ = ++codeCounter;
	public static final int RECENT_CHAT_SAVE_ALL = ++codeCounter;
	public static final int RECENT_CHAT_REPLACE_ALL = ++codeCounter;
	public static final int RECENT_CHAT_CHANGED = ++codeCounter;
	public static final int RECENT_CHAT_UPDATED = ++codeCounter;
	public static final int RECENT_CHAT_REFRESH = ++codeCounter;
	public static final int RECENT_CHAT_DELETED = ++codeCounter;
	public static final int UNREAD_MESSAGE_COUNT_CHANGED = ++codeCounter;
	public static final int MANDATORY_UPDATE_CLOSED = ++codeCounter;
	public static final int RECHECK_UPDATE = ++codeCounter;
	public static final int EVENT_CODE_HOME_REFRESH = ++codeCounter;
	public static final int EVENT_CODE_REFRESH_OPERATION = ++codeCounter;

	/**
	 * An id allocated at run time, for a task of its own.
	 */
	public static synchronized int nextEventCode() {
		// Synchronized so two threads calling here never receive the same id; if nothing else has
		// advanced the counter, the first call returns 51.
		return ++codeCounter;
	}
}
