/*
 * Adds a typed item list to the cycling adapter and passes its size to setCount. getItemPosition
 * returns POSITION_NONE, so ViewPager rebuilds every page after notifyDataSetChanged.
 */
package com.rensatro.took.view.pager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SetCyclePagerAdapter<T> extends XCyclePagerAdapter{
	
	protected List<T> items = new ArrayList<T>();

	public SetCyclePagerAdapter() {
		super();
		this.setCount(0);
	}
	
	public SetCyclePagerAdapter(Collection<T> collection) {
		super();
		this.items.clear();
		if(collection != null){
			items .addAll(collection);
		}
		this.setCount(items.size());
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	/**
	 * Expects a real index below items.size(), not a raw pager position.
	 */
	public T getItem(int position) {
		return items.get(position);
	}
	
}
