/*
 * Registers message type 7 under the name imgtextlink and serves as its own packet handler and
 * chat processor. Incoming packets have their subtype, eventvalue and pic properties copied onto
 * the ChatMessage, and the adapter gets one view provider for received messages and one for sent
 * ones.
 */
package com.garbenor.im.imgtext;

import com.framework.core.ActivityPlugin;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ChatModuleInstaller;
import com.garbenor.im.MessageHandler;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.MessageAdapter;

import org.jivesoftware.smack.packet.Message;

public class ImgTextPlugin extends ChatModuleInstaller.ChatModuleConfig implements MessageHandler,ChatActivity.AdapterInitializer{
	
	public ImgTextPlugin(){
		super(7);
		withName("imgtextlink");
	}
	
	@Override
	public void onBuildPacket(Message pObj, ChatMessage pBuddyChat) {
		
	}

	@Override
	public void onParsePacket(ChatMessage pBuddyChat, Message pObj) {
		// A property absent from the packet casts as null; pic is stored as the URL that the view
		// provider loads as the picture.
		pBuddyChat.setImgTextSubType((String) pObj.getProperty("subtype"));
		pBuddyChat.setImgTextValue((String) pObj.getProperty("eventvalue"));
		pBuddyChat.setUrl((String) pObj.getProperty("pic"));
	}

	@Override
	public void initAdapter(MessageAdapter pPlugin) {
		pPlugin.addViewProvider(new ImgTextViewProvider());
		pPlugin.addViewProvider(new SelfImgTextViewProvider());
	}
	
	@Override
	public MessageHandler createListener() {
		return this;
	}

	@Override
	public ActivityPlugin createChatProcessor(ChatActivity pActivity) {
		return this;
	}
}
