/*
 * Claims type 1 messages sent by the current user and reuses the text row, which the common base
 * then lays out on the right.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.app.Activity;

import com.garbenor.im.ChatMessage;

public class SelfTextViewProvider extends TextViewLeftProvider{

	public SelfTextViewProvider(Activity pActivity) {
		super(pActivity);
	}

	@Override
	public boolean accepts(ChatMessage message) {
		return message.getType() == 1?message.isFromSelf():false;
	}

}
