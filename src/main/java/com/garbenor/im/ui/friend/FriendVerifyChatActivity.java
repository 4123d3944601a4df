/*
 * Chat-style screen that shows friend verification requests through a date divider provider and a
 * friend verify provider. It listens for HANDLE_FRIEND_ASK results. When one succeeds, it marks
 * every shown message from the handled user as dealt with, saves each one to the database and
 * redraws the list.
 */
package com.garbenor.im.ui.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.data.contacts.ImDataManager;
import com.garbenor.im.ui.BaseChatActivity;
import com.garbenor.im.ui.messageviewprovider.DateDividerViewProvider;
import com.garbenor.im.ui.messageviewprovider.FriendVerifyViewProvider;
import com.garbenor.library.R;

public class FriendVerifyChatActivity extends BaseChatActivity implements AdapterView.OnItemClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addEventListener(ImDataManager.HANDLE_FRIEND_ASK);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams params) {
        super.onInitAttribute(params);
        params.addBackButton = true;
        // The title is whatever chatName holds when the base class asks for screen attributes.
        params.titleText = chatName;
        params.layoutId = R.layout.xlibrary_activity_friendverifychat;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initAdapterItems() {
        adapter.addViewProvider(new DateDividerViewProvider());
        adapter.addViewProvider(new FriendVerifyViewProvider(this));
    }

    @Override
    protected int getFromType() {
        return 2;
    }

    @Override
    protected boolean isGroupChat() {
        return true;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	@Override
	public void onEventRunEnd(Request request) {
		super.onEventRunEnd(request);
		if(request.getNumericCode() == ImDataManager.HANDLE_FRIEND_ASK){
            if (request.isSuccess()) {
            	// The first request parameter is taken as the user id. All matching messages are
            	// updated before a single refreshMessage call.
            	String userId = (String)request.getParam(0);
            	for(ChatMessage message:adapter.getItems()){
            		if(userId.equals(message.getUserId())){
            			message.setAddFriendAskHandled(true);
            			message.updateDB();
            		}
            	}
            	refreshMessage(null);
            }
        }
	}
}
