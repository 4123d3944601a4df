/*
 * Holds a chat's messages and turns each one into a row through pluggable providers. A row's
 * provider is the first, in order of adding, whose accepts returns true, or the default provider
 * if none does. The same search gives the row's view type, so type numbers follow provider
 * positions. Checked messages are kept as ids in a set, which removal, clearing and leaving
 * selection mode prune. Each real change is reported to the check listener before a redraw, and
 * added messages are passed to the list binder so it can scroll.
 */
package com.garbenor.im.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.display.DisplayManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The messages of a chat screen. Each row comes from the first provider that accepts its
 * message, else from the default provider. In selection mode messages can be checked.
 */
public class MessageAdapter extends ListDataAdapter<ChatMessage> {

	/** Told when a message is checked or unchecked in selection mode. */
	public interface OnCheckListener {
		public void onCheckChanged(ChatMessage message, boolean checked);
	}

	/** ListView fixes the number of row types when it gets the adapter, so it is a constant. */
	private static final int MAX_VIEW_TYPES = 64;

	private final Context context;
	private final List<ChatItemProvider> providers = new ArrayList<ChatItemProvider>();
	private ChatItemProvider defaultProvider;
	private ChatItemProvider.MessageClickListener clickListener;
	private MessageListBinder listBinder;
	private boolean checkMode;
	private final Set<String> checkedIds = new HashSet<String>();
	private OnCheckListener onCheckListener;
	/**
	 * This group is cleared when release is called.
	 */
	private final DisplayManager.DisplayGroup displayer = DisplayManager.getInstance().createDisplayGroup();

	public MessageAdapter(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public MessageAdapter setOnMessageClickListener(ChatItemProvider.MessageClickListener listener) {
		clickListener = listener;
		return this;
	}

	public ChatItemProvider.MessageClickListener getOnMessageClickListener() {
		return clickListener;
	}

	public DisplayManager.DisplayGroup getDisplayer() {
		return displayer;
	}

	public void addViewProvider(ChatItemProvider provider) {
		// Providers reach the click listener and displayer through this back reference, so it is
		// set before the provider is used for any row.
		provider.setAdapter(this);
		providers.add(provider);
	}

	public void setDefaultViewProvider(ChatItemProvider provider) {
		provider.setAdapter(this);
		defaultProvider = provider;
	}

	public void setListBinder(MessageListBinder binder) {
		listBinder = binder;
	}

	@Override
	public void addItem(ChatMessage message) {
		super.addItem(message);
		if (listBinder != null) {
			listBinder.onMessageAdded(message.isFromSelf());
		}
	}

	public void clear() {
		items.clear();
		checkedIds.clear();
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		if (position >= 0 && position < items.size()) {
			// items.remove returns the removed message, whose id leaves the checked set in the
			// same step.
			checkedIds.remove(items.remove(position).getId());
			notifyDataSetChanged();
		}
	}

	public int indexOf(ChatMessage message) {
		return items.indexOf(message);
	}

	public ChatMessage findMessage(String id) {
		for (ChatMessage cm : items) {
			// The first match in list order wins, so with duplicate ids the later copies are never
			// returned.
			if (cm.getId().equals(id)) {
				return cm;
			}
		}
		return null;
	}

	public boolean containsMessage(String id) {
		return findMessage(id) != null;
	}

	/** A null message means any change; otherwise only a listed message needs a redraw. */
	public boolean needRefresh(ChatMessage message) {
		return message == null || containsMessage(message.getId());
	}

	public void release() {
		displayer.clearAll();
		providers.clear();
	}

	// selection

	public void enableSelection(boolean enable) {
		checkMode = enable;
		// Leaving selection mode forgets every checked id; entering it keeps whatever set is
		// current.
		if (!enable) {
			checkedIds.clear();
		}
		notifyDataSetChanged();
	}

	public boolean isCheckMode() {
		return checkMode;
	}

	public boolean isChecked(ChatMessage message) {
		return checkedIds.contains(message.getId());
	}

	public void setChecked(ChatMessage message, boolean checked) {
		// Set.add and Set.remove return whether the set changed, so checking a message that is
		// already checked, or unchecking one that is not, neither calls the listener nor redraws.
		if (checked ? checkedIds.add(message.getId()) : checkedIds.remove(message.getId())) {
			if (onCheckListener != null) {
				onCheckListener.onCheckChanged(message, checked);
			}
			notifyDataSetChanged();
		}
	}

	public void setItemChecked(int position, boolean checked) {
		ChatMessage cm = getItem(position);
		if (cm != null) {
			setChecked(cm, checked);
		}
	}

	public void setOnCheckListener(OnCheckListener listener) {
		onCheckListener = listener;
	}

	// rows

	private int providerIndex(ChatMessage message) {
		for (int i = 0; i < providers.size(); i++) {
			if (providers.get(i).accepts(message)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return MAX_VIEW_TYPES;
	}

	@Override
	public int getItemViewType(int position) {
		int index = providerIndex(getItem(position));
		// Type 63 serves misses and any provider at index 63 or higher: index 70 and a miss (-1)
		// both give 63, while index 5 stays 5.
		return index < 0 || index >= MAX_VIEW_TYPES - 1 ? MAX_VIEW_TYPES - 1 : index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage message = getItem(position);
		int index = providerIndex(message);
		// This uses the same search as getItemViewType, so below index 63 a row's view type and
		// its provider agree.
		ChatItemProvider provider = index < 0 ? defaultProvider : providers.get(index);
		return provider.getView(message, convertView, parent);
	}
}
