/*
 * Default MessageCreator that builds a plain ChatMessage, either from an id and a type or from the
 * current row of a Cursor.
 */
package com.garbenor.im;

import android.database.Cursor;

public class MessageFactory implements MessageCreator{

	@Override
	public ChatMessage create(String id, int type) {
		return new ChatMessage(id, type);
	}

	@Override
	public ChatMessage createFromCursor(Cursor cursor) {
		return new ChatMessage(cursor);
	}
	
}
