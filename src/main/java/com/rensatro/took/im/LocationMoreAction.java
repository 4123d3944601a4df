/*
 * Adds a chat "more" panel entry, labelled with the location string. A click opens
 * SendMyLocationActivity for a result under this extension's request code, and needActivityResult
 * reports true to match. When the result comes back, the coordinates and the place text are packed
 * into a new outgoing chat message.
 */
package com.rensatro.took.im;

import android.content.Intent;

import com.rensatro.took.R;
import com.rensatro.took.activity.SendMyLocationActivity;
import com.framework.core.AppContext;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.ChatConfig;
import com.garbenor.im.ui.ChatExtension;
import com.garbenor.utils.CommonUtils;

public class LocationMoreAction extends ChatExtension {

	public LocationMoreAction() {
		super(AppContext.getApplication().getString(R.string.location), R.mipmap.chat_more_location);
	}

	@Override
	public boolean needActivityResult() {
		return true;
	}

	@Override
	public void onItemClick(ChatActivity activity) {
		CommonUtils.launchActivityForResult(activity, SendMyLocationActivity.class, getRequestCode());
	}

	@Override
	protected void onActivityResult(ChatActivity activity, Intent data){
		super.onActivityResult(activity, data);
		// A missing longitude or latitude reads as 0, and a missing "location" text reads as null.
		double lng = data.getDoubleExtra("lng", 0);
		double lat = data.getDoubleExtra("lat", 0);
		String location = data.getStringExtra("location");

		ChatMessage cm = ChatConfig.messageCreator.create(
				ChatMessage.buildMessageId(), 6);
		// setLocation takes latitude first, the reverse of the order the extras are read in.
		cm.setLocation(lat, lng);
		cm.setContent(location);
		activity.addOutgoingMessage(cm,true);
	}

}
