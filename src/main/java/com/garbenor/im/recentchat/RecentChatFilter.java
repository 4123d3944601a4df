/*
 * Predicate deciding whether a given recent chat is accepted.
 */
package com.garbenor.im.recentchat;

public interface RecentChatFilter {
	public boolean isAccepted(RecentChat chat);
}
