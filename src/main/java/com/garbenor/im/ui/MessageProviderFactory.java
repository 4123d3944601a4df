package com.garbenor.im.ui;

/**
 * A plugin (AppContext.addPlugin) that adds an item to the "more" panel of every chat screen;
 * it may return null.
 */
public interface MessageProviderFactory {

	public ChatExtension createExtension(ChatActivity activity);
}
