/*
 * Base for an adapter showing one row while hasItem is true; its item is null and its id is 0.
 */
package com.garbenor.adapter;

import android.widget.BaseAdapter;

public abstract class SingleRowAdapter extends BaseAdapter{

	private boolean hasItem = true;
	
	@Override
	public int getCount() {
		return hasItem?1:0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}
	
}
