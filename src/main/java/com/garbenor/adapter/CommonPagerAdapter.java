/*
 * Supplies pages to a ViewPager as plain views and recycles them. destroyItem detaches a page and
 * queues its view, and instantiateItem passes the oldest queued view to the subclass's createView
 * as convertView before adding the result to the container. The page count is whatever setCount
 * last stored.
 */
package com.garbenor.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class CommonPagerAdapter extends PagerAdapter{
	
	/**
	 * Views of destroyed pages, reused first-in first-out by instantiateItem.
	 */
	private final List<View> recycled = new LinkedList<View>();
	/**
	 * Live page views keyed by position; getViewAt returns null for a position that is not
	 * currently instantiated.
	 */
	private final SparseArray<View> views = new SparseArray<View>();
	
	private int count;

	@Override
	public int getCount() {
		return count;
	}
	
	public View getViewAt(int position){
		return views.get(position);
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * The key object of each page is its view itself, as returned by instantiateItem.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		final View itemView = views.get(position);
		views.remove(position);
		recycled.add(itemView);
		container.removeView(itemView);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemView =null;
		// reuse a previously destroyed page view if one is available
		if (recycled.size()>0) {
            itemView = recycled.get(0);
            recycled.remove(0);
        }
		itemView = createView(itemView, position, container);
		views.put(position, itemView);
		container.addView(itemView);
		return itemView;
	}

	protected abstract View createView(View convertView,int position,ViewGroup container);
	
}
