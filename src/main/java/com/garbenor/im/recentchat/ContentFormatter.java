/*
 * Hook that turns a chat message into display text, given a Context.
 */
package com.garbenor.im.recentchat;

import android.content.Context;

import com.garbenor.im.ChatMessage;

public interface ContentFormatter {
	String formatContent(Context context,ChatMessage message);
}
