/*
 * A ListAdapter with insert and remove callbacks; setListener chains adapters so an event can
 * travel up to the outer one.
 */
package com.garbenor.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public interface ListenableAdapter extends ListAdapter{
	public void onItemInserted(int pos,BaseAdapter adapter);
	public void onItemRemoved(int pos,BaseAdapter adapter);
	public void onScrollStateChanged(AbsListView view);
	public void setListener(ListenableAdapter adapter);
}
