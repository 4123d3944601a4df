/*
 * Renders the chat message list by handing each row to the first registered provider whose accepts
 * test passes. A provider's position in the list also serves as the Android view type, so a
 * recycled row only goes back to the kind of provider that built it. addItem appends a message,
 * tells the optional binder that a message arrived, then refreshes the list.
 */
package com.rensatro.took.activity.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.rensatro.took.model.ChatMsg;
import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.im.ui.MessageListBinder;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends ListDataAdapter<ChatMsg> {

	private List<ChatItemProvider> providers = new ArrayList<ChatItemProvider>();
	protected MessageListBinder listener2;
	
	public ChatAdapter(Activity activity){
			// Order matters: the first accepting provider wins, and its index here becomes the
			// row's view type.
			providers.add(new CMTextViewLeftProvider(activity));
			providers.add(new SelfTextChatProvider(activity));
			providers.add(new VoiceLeftProvider(activity));
			providers.add(new VoiceRightProvider(activity));
			providers.add(new ImageChatProvider(activity));
			providers.add(new SelfImageChatProvider(activity));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsg chatMsg = getItem(position);
		for(ChatItemProvider provider : providers){
			if(provider.accepts(chatMsg)){
				convertView = provider.createView(chatMsg, convertView, parent);
				break;
			}
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMsg chatMsg = getItem(position);
		int count = 0;
		for(ChatItemProvider provider : providers){
			if(provider.accepts(chatMsg)){
				return count;
			}
			count++;
		}
		// A message that no provider accepts gets type 0, and getView returns its convertView
		// unchanged.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		int size = providers.size();
		return size > 0 ? size : 1;
	}
	
	public void setListener(MessageListBinder listener2) {
		this.listener2 = listener2;
	}
	
	@Override
	public void addItem(ChatMsg e) {
		this.items.add(e);
		if(this.listener2 != null){
            this.listener2.onMessageAdded(true);
        }
		notifyDataSetChanged();
	}
}
