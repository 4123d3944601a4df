/*
 * Shows a message as a left-side text row and appends a new line with a bracketed notice from a
 * string resource. Which messages it accepts is inherited from TextViewLeftProvider.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.app.Activity;

import com.framework.core.AppContext;
import com.garbenor.im.ChatMessage;
import com.garbenor.library.R;

/**
 * 不存在的消息类型
 */
public class NonRecognitionViewProvider extends TextViewLeftProvider{

	public NonRecognitionViewProvider(Activity pActivity) {
		super(pActivity);
	}

	@Override
	protected void bind(TextViewHolder holder, ChatMessage message) {
		super.bind(holder, message);
		String text = "\n["+AppContext.getApplication().getString(R.string.message_nonrecognition)+"]";
		holder.textView.append(text);
	}
	
}
