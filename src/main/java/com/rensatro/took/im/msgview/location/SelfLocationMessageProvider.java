/*
 * Claims only self-sent type 6 messages, the complement of its parent's check, and reuses all of
 * its view code.
 */
package com.rensatro.took.im.msgview.location;

import com.garbenor.im.ChatMessage;

public class SelfLocationMessageProvider extends LocationMessageProvider{

	@Override
	public boolean accepts(ChatMessage message) {
		return message.getType()==6?message.isFromSelf():false;
	}
	
}
