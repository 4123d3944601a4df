package com.garbenor.im;

import org.a.a.c.e;

/**
 * One handler per message type, registered through IMManager.setMessageHandler.
 */
public interface MessageHandler{

	public void onSendMessage(ChatMessage chatMessage,e mucRoom,e.a result);
	public void onReceiveMessage(e sender,ChatMessage chatMessage,e.a result);
}
