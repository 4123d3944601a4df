/*
 * Holds one row of the recent-chat list: the peer's user id, display name, unread count, last
 * content, update time, activity type, a UI checked flag and an optional extra object. Rows are
 * built either from a bare user id or from a database cursor, and the extra object is read back
 * from a Java-serialized blob. Identity rests only on userId, so two instances for the same user
 * are equal and hash alike whatever their other fields hold.
 */
package com.garbenor.im.recentchat;

import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class RecentChat {
	
	public RecentChat(String userId){
		this.userId = userId;
	}
	
	/**
	 * Reads each field by column name, so the cursor must already be positioned on a row that has
	 * all seven columns.
	 */
	public RecentChat(Cursor cursor){
		this.userId = cursor.getString(cursor.getColumnIndex("userid"));
		this.name = cursor.getString(cursor.getColumnIndex("name"));
		this.unreadCount = cursor.getInt(cursor.getColumnIndex("unreadcount"));
		this.content = cursor.getString(cursor.getColumnIndex("content"));
		this.activityType = cursor.getInt(cursor.getColumnIndex("activitytype"));
		this.updateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
		byte[] bytes = cursor.getBlob(cursor.getColumnIndex("extraobj"));
		// A null blob leaves extraObject null; if deserialization throws, the stack trace is
		// printed and extraObject also stays null rather than failing the whole row.
		if(bytes != null){
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
			try {
				ObjectInputStream inputStream = new ObjectInputStream(byteArrayInputStream);
				extraObject = inputStream.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
		}
	}
	
	/**
	 * Equality compares userId only, which matches hashCode, so collections treat an updated copy
	 * of a chat as the same entry.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}
		if(o == null || o instanceof RecentChat == false){
			return false;
		}
		return this.getUserId().equals(((RecentChat)o).getUserId());
	}
	
	@Override
	public int hashCode() {
		return userId.hashCode();
	}
	
	private final String userId;
	private String name;
	private int unreadCount;
	private String content;
	private long updateTime;
	private int activityType;
	private boolean checked;
	private Object extraObject;
	public String getUserId() {
		return userId;
	}
	public String getName() {
		// Never returns null; a missing name comes back as an empty string, for use as a menu
		// title or navigation argument.
		return name == null ? "" : name;
	}
	public int getUnreadCount() {
		return unreadCount;
	}
	public String getContent() {
		return content;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public int getActivityType() {
		return activityType;
	}
	public Object getExtraObject() {
		return extraObject;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
	/**
	 * Adds one to the unread count in place, for a new message arriving in an existing chat
	 * without rereading it.
	 */
	public void incrementUnreadCount(){
		unreadCount++;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
}
