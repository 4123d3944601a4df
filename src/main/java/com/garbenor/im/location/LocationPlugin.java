/*
 * Registers message type 6 under the name locationlink and acts as its handler and chat processor.
 * Outgoing packets carry latitude and longitude as the lat and lng properties. Incoming packets
 * are parsed back into a location, and once the chat activity starts, tapping such a message opens
 * the location view for it.
 */
package com.garbenor.im.location;

import com.framework.core.ActivityPlugin;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ChatModuleInstaller;
import com.garbenor.im.MessageHandler;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.ImNavigator;
import com.garbenor.im.ui.MessageAdapter;

import org.jivesoftware.smack.packet.Message;

public class LocationPlugin extends ChatModuleInstaller.ChatModuleConfig implements MessageHandler,ChatActivity.AdapterInitializer,ChatActivity.ActivityInitListener{
	
	public LocationPlugin(){
		super(6);
		withName("locationlink");
	}
	
	/**
	 * Click handler that passes the tapped message to the navigator's location screen.
	 */
	public static class LocationOpener implements ChatActivity.MessageClickHandler{

		@Override
		public void handle(ChatMessage binderObject, ChatActivity activity) {
			ImNavigator.gotoLocationActivityForView(activity, binderObject);
		}
	}
	
	@Override
	public void onBuildPacket(Message pObj, ChatMessage pBuddyChat) {
		// Coordinates are sent only when the array has at least two entries, the first as lat and
		// the second as lng; a null or shorter array leaves the packet without them.
		final String[] locations = pBuddyChat.getLocation();
		if(locations != null && locations.length > 1){
			pObj.setProperty("lat", locations[0]);
			pObj.setProperty("lng", locations[1]);
		}
	}

	@Override
	public void onParsePacket(ChatMessage pBuddyChat, Message pObj) {
		// A packet without numeric coordinates keeps no location; the message is still handled.
		try {
			// A missing property gives null, which parseDouble rejects with a
			// NullPointerException, and non-numeric text gives a NumberFormatException; both are
			// caught below.
			double lat = Double.parseDouble((String) pObj.getProperty("lat"));
			double lng = Double.parseDouble((String) pObj.getProperty("lng"));
			pBuddyChat.setLocation(lat, lng);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void initAdapter(MessageAdapter pPlugin) {
		pPlugin.addViewProvider(new LocationViewProvider());
		pPlugin.addViewProvider(new SelfLocationViewProvider());
	}

	@Override
	public void onActivityInit(ChatActivity activity) {
		activity.setSendHandler(type, new LocationOpener());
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
