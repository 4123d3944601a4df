package com.garbenor.im.ui;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.im.ChatMessage;

/**
 * Builds the rows of the messages it accepts in a MessageAdapter.
 */
public abstract class ChatItemProvider {

	/** Told about clicks on the views of a message row; resId is the clicked view's id. */
	public interface MessageClickListener {
		public void onViewClicked(ChatMessage msg, int resId);

		public boolean onViewLongClicked(ChatMessage msg, int resId);
	}

	private static ChatItemRegistry registry;

	public static ChatItemRegistry getRegistry() {
		return registry;
	}

	public static void setRegistry(ChatItemRegistry chatItemRegistry) {
		registry = chatItemRegistry;
	}

	protected MessageAdapter adapter;

	void setAdapter(MessageAdapter adapter) {
		this.adapter = adapter;
	}

	protected MessageClickListener getOnViewClickListener() {
		return adapter == null ? null : adapter.getOnMessageClickListener();
	}

	public abstract boolean accepts(ChatMessage message);

	public abstract View getView(ChatMessage message, View convertView, ViewGroup parent);
}
