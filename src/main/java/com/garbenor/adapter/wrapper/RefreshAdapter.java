package com.garbenor.adapter.wrapper;

import android.widget.BaseAdapter;

import com.garbenor.adapter.ListAdapterWrapper;

/**
 * The outermost adapter of a list screen: redraws the list when a row is added or removed below it.
 */
public class RefreshAdapter extends ListAdapterWrapper {

	public RefreshAdapter(BaseAdapter adapter) {
		super(adapter);
	}

	@Override
	public void onItemInserted(int pos, BaseAdapter adapter) {
		super.onItemInserted(pos, adapter);
		notifyDataSetChanged();
	}

	@Override
	public void onItemRemoved(int pos, BaseAdapter adapter) {
		super.onItemRemoved(pos, adapter);
		notifyDataSetChanged();
	}
}
