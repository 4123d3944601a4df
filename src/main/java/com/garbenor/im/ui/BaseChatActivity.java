/*
 * Abstract chat screen that reads the peer id and name from intent extras, pages message history
 * out of that peer's database table, and keeps a VoiceQueue helper in step with the lifecycle and
 * the message list. initViews creates the helper, starts it, loads the first page and resumes it,
 * so the helper exists before any history, arrival or deletion reaches it. onNewIntent with a
 * different peer clears the list and helper and reloads. Subclasses supply the from-type and the
 * group flag, and may narrow queries through getExtraFilter.
 */
package com.garbenor.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.framework.core.BaseActivity;
import com.framework.core.EventCodes;
import com.garbenor.im.db.ImDatabaseManager;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.db.MessageCursorMapper;
import com.garbenor.im.db.MessageDbTask;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.transfer.FileDownloader;
import com.garbenor.im.transfer.VoiceAutoPlayer;
import com.garbenor.im.transfer.VoicePlayer;
import com.garbenor.im.transfer.VoiceQueue;

import java.util.List;

public abstract class BaseChatActivity extends ChatActivity{

	protected String chatName;
	protected VoiceQueue messageHelper;
	protected int unreadCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		chatUserId = getIntent().getStringExtra("id");
		chatName = getIntent().getStringExtra("name");
		// finish() only schedules closing; the rest of onCreate, including super.onCreate and
		// startChatSession, still runs.
		if (TextUtils.isEmpty(chatUserId)) {
			finish();
		}
		super.onCreate(savedInstanceState);
		startChatSession();
	}

	@Override
	protected void onDestroy() {
		// Stops the helper, then stops and releases the shared VoicePlayer through the overridable
		// endChatSession, pairing with startChatSession in onCreate.
		super.onDestroy();
		messageHelper.onStop();
		endChatSession();
	}
	
	protected void startChatSession(){
		VoicePlayer.getInstance().startSession();
	}
	
	protected void endChatSession(){
		VoicePlayer.getInstance().stop();
		VoicePlayer.getInstance().release();
	}

	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams titleConfig) {
		super.onInitAttribute(titleConfig);
		titleConfig.hasTitle = true;
		titleConfig.titleText = chatName;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the peer's unread count on every resume keeps it at zero while the chat is in
		// front.
		if(!TextUtils.isEmpty(chatUserId)){
			RecentChatManager.getInstance().clearUnread(chatUserId);
		}
		messageHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		messageHelper.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		final String otherSideId = intent.getStringExtra("id");
		String otherSideName = intent.getStringExtra("name");
		// Only a different peer id resets the screen: title, adapter items and helper queue are
		// cleared before initData reloads history for the new peer.
		if (!chatUserId.equals(otherSideId)) {
			chatUserId = otherSideId;
			chatName = otherSideName;
			
			titleTextView.setText(chatName);
			
			adapter.clearItems();
			messageHelper.clear();
			initData();
			listView.setCanRun(true);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		// The helper must be created before initData, because loading history appends to or
		// inserts into it.
		messageHelper = createMessageHelper();
		messageHelper.onStart();
		initData();
		messageHelper.onResume();
	}
	
	protected VoiceQueue createMessageHelper(){
		return new VoiceAutoPlayer();
	}
	
	protected void initData(){
		// historyOffset starts at the last row index, e.g. 40 matching rows give 39; a zero unread
		// count is replaced by 15 so the first page always holds at least 15 messages.
		int unreadCount = RecentChatManager.getInstance().getUnreadCount(chatUserId);
		historyOffset = ImDatabaseManager.getInstance().countRows(MessageDbTask.getTableName(chatUserId),
				getExtraFilter(),true) - 1;
		this.unreadCount = unreadCount;
		if(this.unreadCount == 0){
			this.unreadCount = 15;
		}
		loadHistory();
		
		// Scrolls to the newest loaded message.
		listView.setSelection(adapter.getCount() - 1);
	}
	
	protected abstract int getFromType();
	
	protected abstract boolean isGroupChat();
	
	protected String getExtraFilter(){
		return null;
	}
	
	@Override
	protected List<ChatMessage> getHistoryMessages(int offset) {
		super.getHistoryMessages(offset);
		
		// Batch size is 15, or the unread count when larger: 3 unread loads 15 rows, 20 unread
		// loads 20.
		int iHistoryCount = 15;
		if(unreadCount != 0){
			iHistoryCount = Math.max(unreadCount, 15);
		}
		List<ChatMessage> messages = ImDatabaseManager.getInstance().queryList(MessageDbTask.getTableName(chatUserId),
				offset,iHistoryCount,getExtraFilter(),"autoid ASC",new MessageCursorMapper(chatUserId,getFromType()));
		// Because initData makes unreadCount nonzero, this branch handles the first page: messages
		// of type 2 are appended to the helper, other types with a downloader get their thumbnail
		// (enabled downloader) or full file queued when missing and not already downloading.
		if(unreadCount != 0){
			for(ChatMessage msg : messages){
				if(msg.getType() == 2){
					messageHelper.appendMessage(msg);
				}else{
					FileDownloader downloader = FileDownloader.getInstance(msg.getType());
					if(downloader != null){
						if(downloader.isEnabled()){
							if(!downloader.isThumbDownloading(msg) && !msg.isThumbFileExists()){
								downloader.enqueue(msg, true);
							}
						}else{
							if(!downloader.isFileDownloading(msg) && !msg.isFileExists()){
								downloader.enqueue(msg,false);
							}
						}
					}
				}
			}
			// Resetting to zero sends every later, older page to the insertAll branch.
			unreadCount = 0;
		}else{
			// Older pages go to the front of the helper so its order follows the list.
			messageHelper.insertAll(0, messages);
		}
		return messages;
	}

	@Override
	protected void onMessageArrived(ChatMessage chatMessage) {
		super.onMessageArrived(chatMessage);
		// Both received and locally added messages are added to the helper.
		messageHelper.add(chatMessage);
	}

	@Override
	protected void notifyMessageAdded(ChatMessage chatMessage) {
		super.notifyMessageAdded(chatMessage);
		messageHelper.add(chatMessage);
	}

	@Override
	protected void deleteMessage(ChatMessage message) {
		super.deleteMessage(message);
		// Other components learn of the deletion through an event carrying the peer id and message
		// id, then the helper drops the message.
		eventManager.sendEvent(EventCodes.MESSAGE_DELETE, chatUserId,message.getId());
		messageHelper.remove(message);
	}

	@Override
	public boolean isEditViewEnabled() {
		return true;
	}

	@Override
	protected void prepareOutgoingMessage(ChatMessage chatMessage){
		super.prepareOutgoingMessage(chatMessage);
		chatMessage.setFromType(getFromType());
		if(isGroupChat()){
			chatMessage.setGroupId(chatUserId);
			chatMessage.setGroupName(chatName);
		}else{
			chatMessage.setUserId(chatUserId);
			String subName = DisplayManager.getInstance().getNameOf(chatUserId);
			chatMessage.setUserName(TextUtils.isEmpty(subName) ? chatName : subName);
		}
	}
}
