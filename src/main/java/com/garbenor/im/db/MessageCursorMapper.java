/*
 * Turns message rows into ChatMessage objects for one conversation. Each object is stamped with
 * the fromType given at construction and, unless that type is 1, with the construction-time group
 * id.
 */
package com.garbenor.im.db;

import android.database.Cursor;

import com.garbenor.core.database.CursorParser;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.ChatConfig;

public class MessageCursorMapper implements CursorParser{

	private String 	groupId;
	private int		fromType;
	
	public MessageCursorMapper(String groupId,int fromType){
		this.groupId = groupId;
		this.fromType = fromType;
	}
	
	public ChatMessage toMessage(Cursor c){
		ChatMessage msg = ChatConfig.messageCreator.createFromCursor(c);
		msg.setFromType(fromType);
		if(fromType!=1){
			msg.setGroupId(groupId);
		}
		return msg;
	}

	@Override
	public Object parse(Cursor c) {
		return toMessage(c);
	}

}
