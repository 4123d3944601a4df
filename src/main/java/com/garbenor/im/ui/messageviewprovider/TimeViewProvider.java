/*
 * Shows messages of type 10 as a divider row whose text is the message content as is, reusing the
 * message_time layout. No holder is kept, so the text view is looked up on every call.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.ChatItemProvider;
import com.garbenor.library.R;

/**
 * 显示时间
 */
public class TimeViewProvider extends ChatItemProvider{

	@Override
	public boolean accepts(ChatMessage message) {
		return message.getType() == 10;
	}

	@Override
	public View getView(ChatMessage message, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_time, null);
		}
		((TextView)convertView.findViewById(R.id.tvGroupTime)).setText(message.getContent());
		return convertView;
	}

}
