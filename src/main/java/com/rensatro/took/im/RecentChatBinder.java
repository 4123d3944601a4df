/*
 * Fills a RecentChat entry from an incoming ChatMessage, choosing the name, preview text and
 * activity type by message type. Types 1000 and 1001 get fixed handling; every other message goes
 * through the general branch below.
 */
package com.rensatro.took.im;

import android.text.TextUtils;

import com.rensatro.took.R;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.IMManager;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatHelper;

public class RecentChatBinder extends RecentChatHelper{

	@Override
	public void setExtra(RecentChat rc, Object message) {
		ChatMessage cm = (ChatMessage)message;
		cm.getOtherSideId();
		if(cm.getType() == 1000){
			// Type 1000 gets the sender name, the fixed luck-draw tip as its preview, and activity
			// type 100.
			rc.setName(cm.getUserName());
			rc.setContent(IMManager.getInstance().getAppContext().getString(R.string.luck_draw_recentchat_tip));
			rc.setActivityType(100);
		}else if(cm.getType() == 1001){
			// Type 1001 keeps its group name and raw content, under activity type 4.
			rc.setName(cm.getGroupName());
			rc.setContent(cm.getContent());
			rc.setActivityType(4);
		}else{
			String name = null;
			if(cm.isFromGroup()){
				name = cm.getGroupName();
			}else{
				name = cm.getUserName();
				// For a direct message with no sender name, the display cache is tried; if the
				// name is still empty, rc keeps whatever name it had.
				if(TextUtils.isEmpty(name)){
					name = DisplayManager.getInstance().getNameOf(cm.getUserId());
				}
			}
			
			if(!TextUtils.isEmpty(name)){
				rc.setName(name);
			}
			if(cm.isFromGroup()){
				String userName = cm.getUserName();
				// Only other members' group messages get a sender prefix: a message "hello" from
				// Sam previews as "[Sam]hello", while your own shows just "hello".
				if(!TextUtils.isEmpty(userName) && !cm.isFromSelf()){
					rc.setContent("["+userName+"]"+getDisplayContent(cm));
				}else{
					rc.setContent(getDisplayContent(cm));
				}
			}else{
				rc.setContent(getDisplayContent(cm));
			}

			int type = IMManager.convertMessageType(cm.getFromType());
			// A non-positive converted type leaves the entry's activity type unchanged.
			if(type > 0){
				rc.setActivityType(type);
			}
		}
	}

	
}
