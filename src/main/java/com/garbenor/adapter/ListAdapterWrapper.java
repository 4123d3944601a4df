/*
 * Delegates every ListAdapter query to a wrapped adapter, so subclasses override only what they
 * change. It also relays item insert and remove events: setListener makes this wrapper the
 * listener of a listenable wrapped adapter, and an event is passed up, with this wrapper as its
 * source, only when this wrapper and the wrapped adapter return the same object at that position.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class ListAdapterWrapper extends BaseAdapter implements ListenableAdapter{
	
	protected ListAdapter adapter;
	
	protected boolean registered;
	
	private ListenableAdapter listener;
	
	public ListAdapterWrapper(ListAdapter adapter){
		this.adapter = adapter;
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
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The observer is registered both here and on the wrapped adapter, so it hears changes
		// from either one.
		super.registerDataSetObserver(observer);
		registered = true;
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		registered = false;
		adapter.unregisterDataSetObserver(observer);
	}
	
	/**
	 * Touches only this adapter's own observer list, for subclasses that observe the wrapped
	 * adapter another way.
	 */
	public void registerObserver(DataSetObserver observer){
		super.registerDataSetObserver(observer);
	}
	
	public void unregisterObserver(DataSetObserver observer){
		super.unregisterDataSetObserver(observer);
	}
	
	public boolean isRegistered(){
		return this.registered;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return adapter.getView(position, convertView, parent);
	}

	@Override
	public boolean isEmpty() {
		// Reports on the wrapped adapter, not on this adapter's own count.
		return getAdapter().isEmpty();
	}
	
	public ListAdapter getAdapter(){
		return this.adapter;
	}

	@Override
	public void onItemInserted(int pos, BaseAdapter adapter) {
		if(listener!=null && isSameItem(pos)){
			listener.onItemInserted(pos, this);
		}
	}
	
	@Override
	public void onItemRemoved(int pos, BaseAdapter adapter) {
		if(listener!=null && isSameItem(pos)){
			listener.onItemRemoved(pos, this);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view) {
		
	}
	
	/**
	 * Identity comparison; a null on either side counts as a mismatch. An example is a subclass
	 * whose getItem returns null past its own size.
	 */
	protected boolean isSameItem(int pos){
		Object a1 = getItem(pos);
		Object a2 = adapter.getItem(pos);
		return a1!=null && a2!=null && a1 == a2;
	}
	
	@Override
	public void setListener(ListenableAdapter listener) {
		this.listener = listener;
		if(adapter instanceof ListenableAdapter){
			((ListenableAdapter)adapter).setListener(this);
		}
	}
	
}
