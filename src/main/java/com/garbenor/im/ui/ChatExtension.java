package com.garbenor.im.ui;

import android.content.Intent;

/**
 * An item of the chat edit view's "more" panel (picture, camera, video, location ...). Types 1 to 3
 * are handled by ChatActivity itself; other items act in onItemClick, and those that start a screen
 * get a request code and its result.
 */
public class ChatExtension {

	private final String name;
	private final int icon;
	private int requestCode;

	public ChatExtension(String name, int icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

	/** 0 unless the item is one that ChatActivity handles itself. */
	public int getType() {
		return 0;
	}

	/** Items from MessageProviderFactory plugins are sorted by this, ascending. */
	public int getSortIndex() {
		return 0;
	}

	public int getViewType() {
		return 0;
	}

	public boolean needActivityResult() {
		return false;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	/** Called when the edit view of a chat screen gets this item. */
	public void attachTo(ChatActivity activity) {
	}

	public void onItemClick(ChatActivity activity) {
	}

	protected void onActivityResult(ChatActivity activity, Intent data) {
	}
}
