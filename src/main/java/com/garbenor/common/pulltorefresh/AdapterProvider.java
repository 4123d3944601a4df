package com.garbenor.common.pulltorefresh;

import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.adapter.ListenableAdapter;
import com.framework.core.AdapterWrapper;

public interface AdapterProvider {
	
	public AdapterWrapper createAdapterWrapper(ListAdapter adapter);
	
	/**
	 * May return null; PullToRefreshActivity returns null when pull is disabled.
	 */
	public ListenableAdapter wrapAdapter(BaseAdapter adapter);
	
	public ListAdapter getAdapter2();
}
