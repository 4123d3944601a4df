/*
 * Specialises the shared chat screen for group conversations, treating chatUserId as a group ID
 * looked up through ImDataManager. onCreate subscribes to four group events, and onEventRunEnd
 * reacts to them. A rename updates the title, and a successful quit or delete closes the screen. A
 * group-list change either closes the screen or reveals content that was hidden at creation.
 */
package com.garbenor.im.ui.simpleimpl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.im.data.contacts.ImDataManager;
import com.garbenor.im.data.contacts.ImGroup;
import com.garbenor.im.ui.BaseChatActivity;
import com.garbenor.library.R;

public class GroupChatActivity extends BaseChatActivity{

	protected View emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addEventListener(ImDataManager.GROUP_NAME_CHANGED);
		addEventListener(ImDataManager.GROUP_QUIT);
		addEventListener(ImDataManager.GROUP_DELETE);
		addEventListener(ImDataManager.GROUPS_CHANGED);
		
		// A title passed in by the caller wins, and the local group record is only consulted when
		// chatName is empty; a group not yet known locally leaves the title unchanged.
		if(TextUtils.isEmpty(chatName)){
			//如果聊天界面跳转没传群名,则按群ID查找群信息
			ImGroup group = ImDataManager.getInstance().getGroup(chatUserId);
			if(group != null){
				titleTextView.setText(group.getName());
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams ca) {
		super.onInitAttribute(ca);
		ca.layoutId = R.layout.xlibrary_activity_chat;
	}
	
	@Override
	public View createContentView(int layoutId) {
		emptyView = super.createContentView(layoutId);
		// The content stays hidden while the group is unknown locally, and GROUPS_CHANGED reveals
		// it again. Whichever of this and addTextButtonInTitleRight runs last owns emptyView.
		if(ImDataManager.getInstance().getGroup(chatUserId) == null){
			emptyView.setVisibility(View.GONE);
		}
		return emptyView;
	}
	
	@Override
	public TextView addTextButtonInTitleRight(int layoutId) {
		emptyView = super.addTextButtonInTitleRight(layoutId);
		if(ImDataManager.getInstance().getGroup(chatUserId) == null){
			emptyView.setVisibility(View.GONE);
		}
		return (TextView) emptyView;
	}
	
	@Override
	public void onEventRunEnd(Request request) {
		super.onEventRunEnd(request);
		int code = request.getNumericCode();
		if(ImDataManager.GROUP_NAME_CHANGED == code){
			if(request.isSuccess()){
				String groupId = (String) request.getParam(0);
				// Param 0 carries the renamed group's ID and param 1 its new name; renames of
				// other groups are ignored.
				if(chatUserId.equals(groupId)){
					String name = (String) request.getParam(1);
					titleTextView.setText(name);
				}
			}
		}else if(ImDataManager.GROUP_QUIT == code || ImDataManager.GROUP_DELETE == code){
			// Unlike the rename branch, this one does not compare the group ID, so any successful
			// quit or delete closes this screen.
			if(request.isSuccess()){
				finish();
			}
		}else if(ImDataManager.GROUPS_CHANGED == code){
			if(ImDataManager.getInstance().getGroup(chatUserId) == null){
				finish();//如果没有群信息,则关闭界面
			}else if(emptyView != null){
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected boolean isGroupChat() {
		return true;
	}

	@Override
	protected int getFromType() {
		return 2;
	}

}
