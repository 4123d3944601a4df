/*
 * Reads a title, a top flag and a time from a chat's extra object, and attaches extras.
 */
package com.garbenor.im.recentchat;

public interface RecentChatInfoProvider {
	public String getTitle(Object extraObject);
	public boolean isTop(Object extraObject);
	public long getTime(Object extraObject);
	public void setExtra(RecentChat recentChat,Object extraObject);
}
