/*
 * Shows type 6 messages sent by the local user with the received-message layout.
 */
package com.garbenor.im.location;

import com.garbenor.im.ChatMessage;

public class SelfLocationViewProvider extends LocationViewProvider{
	
	@Override
	public boolean accepts(ChatMessage message) {
		return message.isFromSelf() && message.getType() == 6;
	}

}
