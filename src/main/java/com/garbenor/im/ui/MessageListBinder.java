package com.garbenor.im.ui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Puts a message adapter on a chat list: hands on its rows and changes, and scrolls to the bottom
 * when a message is added.
 */
public class MessageListBinder extends BaseAdapter {

	private final BaseAdapter adapter;
	private final XChatListView listView;

	public MessageListBinder(BaseAdapter adapter, XChatListView listView) {
		this.adapter = adapter;
		this.listView = listView;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/** With scrollToBottom the list follows new rows to the end. */
	public void onMessageAdded(boolean scrollToBottom) {
		if (scrollToBottom) {
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return adapter.getView(position, convertView, parent);
	}
}
