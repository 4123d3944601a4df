/*
 * Shows type 7 messages sent by the local user, reusing the received layout and binding.
 */
package com.garbenor.im.imgtext;

import com.garbenor.im.ChatMessage;

public class SelfImgTextViewProvider extends ImgTextViewProvider{
	
	@Override
	public boolean accepts(ChatMessage message) {
		return message.isFromSelf() && message.getType() == 7;
	}
}
