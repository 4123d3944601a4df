package com.garbenor.im.recentchat;

import com.framework.core.EventBase;
import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.garbenor.im.ChatMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The recent chats of the current user, one per conversation: kept in memory, stored through the
 * recentchat table tasks and announced as RECENT_CHAT_CHANGED with the sorted list and the chat that
 * changed.
 */
public class RecentChatManager {

	private static final RecentChatManager instance = new RecentChatManager();

	public static RecentChatManager getInstance() {
		return instance;
	}

	private final Map<String, RecentChat> chats = new LinkedHashMap<String, RecentChat>();
	private RecentChatInfoProvider infoProvider = new RecentChatHelper();
	private final EventManager eventManager = EventManager.getInstance();

	private RecentChatManager() {
		// what this user writes is announced before it is sent; received messages come through IMSystem
		eventManager.addEventListener(EventCodes.NOTIFY_MESSAGE_ADDED, new EventBase.EventRunEndListener() {
			@Override
			public void onEventRunEnd(Request request) {
				onMessage(request.findParam(ChatMessage.class));
			}
		});
	}

	/** Names and types each chat from its latest message; the app sets its own. */
	public void setInfoProvider(RecentChatInfoProvider provider) {
		infoProvider = provider;
	}

	/** Reads the stored chats of the current user, replacing those in memory. */
	public void loadRecentChats() {
		List<RecentChat> loaded = new ArrayList<RecentChat>();
		eventManager.sendEventSync(EventCodes.RECENT_CHAT_LOAD, loaded);
		synchronized (chats) {
			chats.clear();
			for (RecentChat chat : loaded) {
				chats.put(chat.getUserId(), chat);
			}
		}
		changed(null);
	}

	/** Newest first. */
	public List<RecentChat> getRecentChats() {
		List<RecentChat> list;
		synchronized (chats) {
			list = new ArrayList<RecentChat>(chats.values());
		}
		Collections.sort(list, new Comparator<RecentChat>() {
			@Override
			public int compare(RecentChat lhs, RecentChat rhs) {
				return Long.compare(rhs.getUpdateTime(), lhs.getUpdateTime());
			}
		});
		return list;
	}

	public Collection<RecentChat> getAllRecentChats() {
		return getRecentChats();
	}

	/** Puts a sent or received message at the top of its conversation's recent chat. */
	public void onMessage(ChatMessage message) {
		String id = infoProvider.getTitle(message);
		RecentChat chat;
		synchronized (chats) {
			chat = chats.get(id);
			if (chat == null) {
				chat = new RecentChat(id);
				chats.put(id, chat);
			}
		}
		chat.setUpdateTime(infoProvider.getTime(message));
		infoProvider.setExtra(chat, message);
		if (infoProvider.isTop(message)) {
			chat.incrementUnreadCount();
		}
		eventManager.sendEventSync(EventCodes.RECENT_CHAT_UPSERT, chat);
		changed(chat);
	}

	public void deleteRecentChat(String userId) {
		synchronized (chats) {
			chats.remove(userId);
		}
		eventManager.sendEventSync(EventCodes.RECENT_CHAT_DELETE, userId);
		changed(null);
	}

	public void clearUnread(String userId) {
		RecentChat chat = find(userId);
		if (chat != null && chat.getUnreadCount() > 0) {
			chat.setUnreadCount(0);
			eventManager.sendEventSync(EventCodes.RECENT_CHAT_MARK_READ, userId);
			changed(chat);
		}
	}

	public int getUnreadCount(String userId) {
		RecentChat chat = find(userId);
		return chat == null ? 0 : chat.getUnreadCount();
	}

	public int getUnreadMessageTotal() {
		int total = 0;
		for (RecentChat chat : getRecentChats()) {
			total += chat.getUnreadCount();
		}
		return total;
	}

	/** Notice conversations (friend requests, draw notices) end in "_notice". */
	public boolean isSystemChat(String id) {
		return id != null && id.endsWith("_notice");
	}

	public void updateName(String userId, String name) {
		RecentChat chat = find(userId);
		if (chat != null && name != null && !name.equals(chat.getName())) {
			chat.setName(name);
			eventManager.sendEventSync(EventCodes.RECENT_CHAT_UPSERT, chat);
			eventManager.sendEvent(EventCodes.RECENT_CHAT_UPDATED, chat);
		}
	}

	private RecentChat find(String userId) {
		synchronized (chats) {
			return chats.get(userId);
		}
	}

	private void changed(RecentChat chat) {
		eventManager.sendEvent(EventCodes.RECENT_CHAT_CHANGED, getRecentChats(), chat);
		eventManager.sendEvent(EventCodes.UNREAD_MESSAGE_COUNT_CHANGED);
	}
}
