/*
 * Supplies the list adapter and the two wrappers laid around it: a load-more wrapper and a
 * listenable wrapper around a base adapter.
 */
package com.garbenor.common.pulltorefresh;

import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.adapter.ListenableAdapter;
import com.framework.core.LoadMoreAdapter;

public interface AdapterProvider {
	
	public LoadMoreAdapter createAdapterWrapper(ListAdapter adapter);
	
	public ListenableAdapter wrapAdapter(BaseAdapter adapter);
	
	public ListAdapter onCreateAdapter();
}
