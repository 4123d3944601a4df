package com.garbenor.im.ui;

import android.content.Context;

import java.util.List;

/**
 * Supplies the message row providers every chat screen starts with; set through
 * ChatItemProvider.setRegistry.
 */
public abstract class ChatItemRegistry {

	public abstract List<ChatItemProvider> createProviders(Context context);
}
