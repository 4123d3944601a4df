package com.garbenor.im.imgtext;

import com.garbenor.im.ui.ActivityPlugin;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ChatModuleInstaller;
import com.garbenor.im.MessageHandler;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.MessageAdapter;

import org.a.a.c.e;

/**
 * Registers the image-and-text message type. The same instance is its message handler and its
 * activity plugin.
 */
public class ImgTextPlugin extends ChatModuleInstaller.ChatModuleConfig implements MessageHandler,ChatActivity.AdapterInitializer{
	
	public ImgTextPlugin(){
		// The providers' accepts methods test for this same number, so change both together.
		super(7);
		withName("imgtextlink");
	}
	
	@Override
	public void onBuildMessage(e pObj, ChatMessage pBuddyChat, e.a pResult) {
		
	}

	@Override
	public void onParseMessage(ChatMessage pBuddyChat, e pObj, e.a pResult) {
		// The event value decides whether the click area is shown when the message is displayed.
		pBuddyChat.setImgTextSubType(pResult.a.b("subtype"));
		pBuddyChat.setImgTextValue(pResult.a.b("eventvalue"));
		pBuddyChat.setUrl(pResult.a.b("pic"));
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
