/*
 * Shows only those items of the wrapped adapter that pass every filter, mapping each visible
 * position to a source position through the filtered index list. notifyDataSetChanged marks the
 * mapping dirty, and the next getCount rebuilds it, so getCount has to run after a change before
 * getItem or getView. Changes in the wrapped adapter come in through innerObserver, which is
 * registered on it whenever an outside observer registers here.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FilterListAdapter extends ListAdapterWrapper{
	
	/**
	 * Source position of one accepted item.
	 */
	private static class FilteredIndex{
		int position;
		
		public FilteredIndex(int position){
			this.position = position;
		}
	}
	
	public static interface ItemFilter{
		public boolean accept(Object obj);
	}
	
	private List<FilteredIndex>filtered = new ArrayList<FilteredIndex>();
	private List<ItemFilter> filters;
	
	private boolean dirty;
	
	/**
	 * Routes a source change through this adapter's notifyDataSetChanged, so the dirty flag is set
	 * before observers are told.
	 */
	private DataSetObserver innerObserver = new DataSetObserver(){
		@Override
		public void onChanged() {
			FilterListAdapter.this.notifyDataSetChanged();
		}
	};
	
	@Override
	public int getCount() {
		if(dirty){
			dirty = false;
			filtered.clear();
			int count = adapter.getCount();
			for(int i=0;i<count;i++){
				Object obj = adapter.getItem(i);
				boolean accepted = true;
				for(ItemFilter filter : filters){
					// An item gets one entry only when every filter accepts it.
					if(!filter.accept(obj)){
						accepted = false;
						break;
					}
				}
				if(accepted){
					FilteredIndex fi = new FilteredIndex(i);
					filtered.add(fi);
				}
			}
		}
		return filtered.size();
	}

	@Override
	public Object getItem(int position) {
		if(position>=0 && position<filtered.size()){
			FilteredIndex index = filtered.get(position);
			return adapter.getItem(index.position);
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Throws for a position outside the last built mapping, whereas getItem returns null
		// there.
		FilteredIndex index = filtered.get(position);
		return adapter.getView(index.position, convertView, parent);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The outside observer joins only this adapter's own list; it hears source changes through
		// innerObserver after the mapping is marked dirty.
		registerObserver(observer);
		adapter.registerDataSetObserver(innerObserver);
		registered = true;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		unregisterObserver(observer);
		adapter.unregisterDataSetObserver(innerObserver);
		registered = false;
	}

	@Override
	public void notifyDataSetChanged() {
		dirty = true;
		super.notifyDataSetChanged();
	}

	protected FilterListAdapter() {
		super(null);

	}

}
