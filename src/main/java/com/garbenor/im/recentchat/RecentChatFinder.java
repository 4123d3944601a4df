/*
 * Looks up a recent chat by the user's id.
 */
package com.garbenor.im.recentchat;

public interface RecentChatFinder {
	public RecentChat findChat(String userId);
}
