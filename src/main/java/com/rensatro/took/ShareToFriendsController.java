/*
 * Turns a SHARE_TO_FRIENDS request into chat messages. When the request ends, the share info it
 * carries is stored and the friend list opens in selection mode. An OK result from that list names
 * the chosen users, and each user gets a message built from the stored info. Each message is saved
 * and announced as added, then either sent or, when IM login is not allowed, marked as sent and
 * failed.
 */
package com.rensatro.took;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensatro.took.im.activity.FriendsListActivity;
import com.rensatro.took.model.UserInfo;
import com.rensatro.took.model.XMessageShareInfo;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.BaseScreen;
import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.IMManager;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.im.ui.ChatConfig;
import com.garbenor.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Opens the friend picker when SHARE_TO_FRIENDS ends. It then sends the stored share info as a chat
 * message to each friend picked.
 */
public class ShareToFriendsController extends BaseScreen<BaseActivity> implements BaseActivity.OnEventListener {

	private XMessageShareInfo shareInfo;
	private final int REQUEST_CODE = 10000;
	
	@Override
	protected void onAttach(BaseActivity baseActivity) {
		super.onAttach(baseActivity);
		baseActivity.addEventListener(EventIds.SHARE_TO_FRIENDS,this);
	}

	@Override
	public void onEventRunEnd(Request e, BaseActivity baseActivity) {
		// Overwritten each time SHARE_TO_FRIENDS ends, so the picker's result uses whatever info
		// was stored last.
		shareInfo = e.findParam(XMessageShareInfo.class);

		Bundle bundle = new Bundle();
		bundle.putBoolean("IsSelectedMode", true);
		CommonUtils.launchActivityForResult(baseActivity, FriendsListActivity.class,bundle, REQUEST_CODE);
	}
	
	@SuppressWarnings("unchecked")
	@Override
    protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled pickers also reach this method and are ignored.
		if(resultCode == Activity.RESULT_OK 
				&& requestCode == REQUEST_CODE){
			ArrayList<UserInfo> list = (ArrayList<UserInfo>) data.getSerializableExtra("USERS");
			for(UserInfo info : list){
				shareToUser(info);
			}
        }
    }
	
	private void shareToUser(UserInfo user){
		// Created with type 999; the URL goes into the content and the whole share info, as JSON,
		// into the extra string.
		ChatMessage message = ChatConfig.messageCreator.create(ChatMessage.buildMessageId(),999);
		message.setContent(shareInfo.mShareUrl);
		message.setExtString(shareInfo.toJsonString());
		message.setFromSelf(true);
		message.setUserId(user.getId());
		message.setFromType(1);
		message.setUserName(DisplayManager.getInstance().getNameOf(user.getId()));
		message.setSendTime(AppContext.getCurrentTime());
		// Marked before saving, so the stored record already shows the failed send.
		if(!IMManager.isLoginAllowed()){
			message.setSended();
			message.setSendSuccess(false);
		}
		EventManager.getInstance().sendEventSync(EventCodes.MESSAGE_SAVE,message);
		EventManager.getInstance().sendEvent(EventCodes.NOTIFY_MESSAGE_ADDED, message);
		if(IMManager.isLoginAllowed()){
			EventManager.getInstance().sendEvent(EventCodes.SEND_MESSAGE, message);
		}
		else{
			if(!message.isSended()){
				message.setSended();
				message.updateDB();
			}
		}
	}
}
