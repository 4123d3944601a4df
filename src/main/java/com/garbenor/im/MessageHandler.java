/*
 * Per-type hooks that copy data from a ChatMessage into a Smack Message packet and back again.
 */
package com.garbenor.im;

import org.jivesoftware.smack.packet.Message;

public interface MessageHandler{

	public void onBuildPacket(Message packet,ChatMessage chatMessage);
	public void onParsePacket(ChatMessage chatMessage,Message packet);
}
