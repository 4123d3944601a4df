/*
 * Supplies a recent-chat list with data taken from ChatMessage items: the sort time, a title that
 * is the other side's id, the unread flag, and the name, content and activity type written into a
 * RecentChat. Content summaries come from per-type ContentFormatter objects kept in a static
 * SparseArray, with the raw content as the fallback. Computing the title also notifies every
 * RecentChatListener plugin. Checking an unread item calls IMManager.notifyIfUntracked when the
 * optional per-id filter accepts it.
 */
package com.garbenor.im.recentchat;

import android.text.TextUtils;
import android.util.SparseArray;

import com.framework.core.AppContext;
import com.garbenor.core.event.EventListener;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.IMManager;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.library.R;

import java.util.HashMap;

public class RecentChatHelper implements RecentChatInfoProvider{
	
	private static SparseArray<ContentFormatter> formatters = new SparseArray<ContentFormatter>();
	
	/**
	 * A null formatter is ignored, so an existing entry for that type stays in place; registering
	 * a second formatter for the same type replaces the first.
	 */
	public static void registerFormatter(int iType,ContentFormatter formatter){
		if(formatter != null){
			formatters.put(iType, formatter);
		}
	}
	
	/**
	 * The formatter is looked up by message type and given the application context; when no
	 * formatter is registered, the message's own content is the summary.
	 */
	public static String getSummary(ChatMessage chatMessage){
		ContentFormatter formatter = formatters.get(chatMessage.getType());
		return formatter == null ? chatMessage.getContent() : formatter.formatContent(AppContext.getInstance(), chatMessage);
	}

	public static interface RecentChatFilter {
		
		public boolean matches(ChatMessage msg);
	}
	
	public static interface RecentChatListener extends EventListener{
		
		public void onMessage(ChatMessage msg);
	}
	
	private static HashMap<String, RecentChatFilter> filters = null;
	
	/**
	 * Returns true when there is no filter map or no filter for the other side's id, so only an
	 * explicitly registered filter can reject a message.
	 */
	public static boolean accept(ChatMessage message){
		if(filters != null){
			String id = message.getOtherSideId();
			RecentChatFilter filter = filters.get(id);
			return filter == null ? true : filter.matches(message);
		}
		return true;
	}
	
	@Override
	public long getTime(Object item) {
		return ((ChatMessage)item).getSendTime();
	}

	@Override
	public void setExtra(RecentChat recentChat, Object item) {
		ChatMessage chatMessage = (ChatMessage) item;
		final String id = chatMessage.getOtherSideId();
		// The fixed id "friendverify" gets a localized name, activity type 4 and a content string
		// built from the sender's user name, without using the content formatters.
		if("friendverify".equals(id)){
			recentChat.setName(IMManager.getInstance().getAppContext().getString(R.string.friend_verify_notice));
			recentChat.setActivityType(4);
			recentChat.setContent(IMManager.getInstance().getAppContext().getString(R.string.apply_add_you_friend, chatMessage.getUserName()));
		}else if(RecentChatManager.getInstance().isSystemChat(id)){
			recentChat.setName(chatMessage.isFromGroup() ? chatMessage.getGroupName() : chatMessage.getUserName());
			recentChat.setContent(getDisplayContent(chatMessage));
		}else{
			// For ordinary chats a group uses the group name and a single chat uses the user name,
			// falling back to DisplayManager by user id; an empty result leaves the RecentChat's
			// existing name unchanged.
			String name;
	        if (chatMessage.isFromGroup()) {
	            name = chatMessage.getGroupName();
	        } else {
	        	name = chatMessage.getUserName();
				if(TextUtils.isEmpty(name)){
					name = DisplayManager.getInstance().getNameOf(chatMessage.getUserId());
				}
	        }
	        if(!TextUtils.isEmpty(name)){
	        	recentChat.setName(name);
	        }
	        if(chatMessage.isFromGroup()){
	        	String subName = chatMessage.getUserName();
				// Other people's group messages are prefixed with the sender, e.g. sender "Ann"
				// and summary "hi" give "[Ann]hi".
				if (TextUtils.isEmpty(subName) || chatMessage.isFromSelf()) {
					recentChat.setContent(getDisplayContent(chatMessage));
				} else {
					recentChat.setContent("[" + subName + "]" + getDisplayContent(chatMessage));
				}
	        }else{
	        	recentChat.setContent(getDisplayContent(chatMessage));
	        }
	        int iActivityType = IMManager.convertMessageType(chatMessage.getFromType());
	        // Only a positive converted type is stored; zero or negative keeps the current
	        // activity type.
	        if(iActivityType > 0){
	        	recentChat.setActivityType(iActivityType);
	        }
		}
	}

	@Override
	public boolean isTop(Object item) {
		ChatMessage message = (ChatMessage) item;
		// The unread result is returned even when the filter rejects the message; the filter only
		// decides whether the notification call is made.
		boolean unread = !message.isFromSelf() && !message.isReaded();
		if(unread && accept(message)){
			IMManager.notifyIfUntracked(message.getOtherSideId());
		}
		return unread;
	}

	@Override
	public String getTitle(Object item) {
		ChatMessage message = (ChatMessage) item;
		String id = message.getOtherSideId();
		// The title call doubles as the hook that tells every listener plugin about the message
		// before the other side's id is returned as the title.
		for(RecentChatListener listener : AppContext.getPlugins(RecentChatListener.class)){
			listener.onMessage(message);
		}
		return id;
	}

	/**
	 * Overridable point through which setExtra gets every displayed content string.
	 */
	public String getDisplayContent(ChatMessage chatMessage){
		return getSummary(chatMessage);
	}
	
}
