package com.garbenor.im;

import android.database.Cursor;

/**
 * Makes chat messages, new or from a row of a message table; ChatConfig.messageCreator holds the one in use.
 */
public interface MessageCreator {

	public ChatMessage create(String id, int type);

	public ChatMessage createFromCursor(Cursor cursor);
}
