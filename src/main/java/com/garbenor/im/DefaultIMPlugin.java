package com.garbenor.im;

import com.garbenor.core.plugin.UserChangedListener;
import com.garbenor.im.recentchat.RecentChatManager;

/**
 * The IM library's own plugin: when another user logs in, it loads that user's recent chats, so
 * unread counts are known before any chat screen opens.
 */
public class DefaultIMPlugin implements UserChangedListener {

	private static final DefaultIMPlugin instance = new DefaultIMPlugin();

	public static DefaultIMPlugin getInstance() {
		return instance;
	}

	@Override
	public void onUserChanged(String user, boolean force) {
		RecentChatManager.getInstance().loadRecentChats();
	}
}
