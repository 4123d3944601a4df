/*
 * Merges the rows of several sectioned adapters into one list, grouped under sections that each
 * start with a header row from sectionAdapter. When dirty, getCount rebuilds the merged list. It
 * drops filtered rows and rows whose title does not match the filter text, keys each row by
 * PinyinUtils.getInitials of its title (or topMarker for header rows), sorts sections and rows,
 * and records where each section starts. getItem, getView and the view type methods then map
 * merged positions back to a source adapter and its position, so getCount has to run after each
 * change before they are used.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.FilterListAdapter.ItemFilter;
import com.garbenor.utils.CommonUtils;
import com.garbenor.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SectionedListAdapter extends BaseAdapter{
	
	/**
	 * One merged row: its section key, its sort text, the adapter that draws it and its position
	 * there. Section header rows use the section as text and sectionAdapter as source. Ordering
	 * compares text only.
	 */
	protected static class SectionItem  implements Comparable{
		String text;
		String section;
		ListAdapter source;
		int position;
		
		public SectionItem(String section,String text,ListAdapter source,int position){
			this.section = section;
			this.text = text;
			this.source = source;
			this.position = position;
		}
		
		public int compareText(SectionItem another){
			return text.compareTo(another.text);
		}

		@Override
		public int compareTo(Object another) {
			return compareText((SectionItem)another);
		}
	}
	
	public static interface SectionedAdapter extends ListAdapter{
		boolean isHeader(int pos);
		String getSectionTitle(int pos);
	}
	
	public static interface SectionListener{
		void onSectionsChanged(List<String> sections);
	}
	
	private SectionListener sectionListener;
	private List<SectionedAdapter> adapters = new ArrayList<SectionedAdapter>();
	private List<SectionItem> items = new ArrayList<SectionedListAdapter.SectionItem>();
	
	private ListDataAdapter<String> sectionAdapter = new SectionHeaderAdapter();
	private List<ItemFilter> filters;
	private String filterText;
	
	private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();
	
	/**
	 * Section key for rows an adapter marks as headers; firstMarker is what sectionAdapter shows
	 * for that section.
	 */
	private String topMarker = "↑";
	private String firstMarker = "↑";
	
	/**
	 * Starts true so the first getCount builds the list.
	 */
	private boolean dirty = true;
	
	/**
	 * Attached to each child adapter during registerDataSetObserver, so a child change marks this
	 * adapter dirty or invalidates it.
	 */
	private DataSetObserver childObserver = new DataSetObserver() {
		
		@Override
		public void onChanged() {
			super.onChanged();
			notifyDataSetChanged();
		}
		
		@Override
		public void onInvalidated() {
			super.onInvalidated();
			notifyDataSetInvalidated();
		}
	};
	
	public SectionedListAdapter setSectionListener(SectionListener l){
		sectionListener = l;
		return this;
	}
	
	/**
	 * childObserver is attached only in registerDataSetObserver, so an adapter added afterwards is
	 * not observed until an observer registers again.
	 */
	public SectionedListAdapter addAdapter(SectionedAdapter adapter){
		adapters.add(adapter);
		return this;
	}
	
	public SectionedListAdapter addFilter(ItemFilter filter){
		if(filters == null){
			filters = new ArrayList<FilterListAdapter.ItemFilter>();
		}
		filters.add(filter);
		notifyDataSetChanged();
		return this;
	}
	
	/**
	 * Takes effect at the next rebuild; no notification is sent.
	 */
	public SectionedListAdapter setSectionAdapter(ListDataAdapter<String> adapter){
		sectionAdapter = adapter;
		return this;
	}
	
	public SectionedListAdapter setFilterText(String filterText){
		this.filterText = filterText;
		notifyDataSetChanged();
		return this;
	}
	
	public SectionedListAdapter setFirstMarker(String marker){
		firstMarker = marker;
		return this;
	}
	
	@Override
	public int getCount() {
		if(dirty){
			dirty = false;
			boolean hasFilterText = !TextUtils.isEmpty(filterText);
			// multi-valued map: section key -> items of that section
			org.apache.commons.collections4.map.MultiValueMap ds = new org.apache.commons.collections4.map.MultiValueMap();
			boolean hasHeader = false;
			for(SectionedAdapter adapter : adapters){
				int count = adapter.getCount();
				for(int i=0;i<count;i++){
					// An item is skipped when any filter accepts it.
					if(filters!=null && isFiltered(adapter.getItem(i))){
						continue;
					}
					String sectionTitle = adapter.getSectionTitle(i);
					boolean isHeader = adapter.isHeader(i);
					if(hasFilterText && !CommonUtils.matchesText(sectionTitle, filterText)){
						continue;
					}
					String section;
					if(isHeader){
						hasHeader = true;
						section = topMarker;
					}else{
						section = PinyinUtils.getInitials(sectionTitle);
						// An empty key, or one whose first character is not a letter, goes to the
						// "#" section.
						if(section.length() == 0){
							section = "#";
						}else if(!Character.isLetter(section.charAt(0))){
							section = "#";
						}
					}
					SectionItem sectionItem = new SectionItem(section, sectionTitle,adapter,i);
					ds.put(section, sectionItem);
				}
			}
			// Section keys in map order, sorted below.
			List<String> topKeys = new ArrayList<String>(ds.keySet());
			if(hasHeader){
				// the section adapter shows firstMarker in place of the top section
				topKeys.remove(topMarker);
				// Example: the keys top, B and A become A, B; then firstMarker, A, B for
				// sectionAdapter; then topMarker, A, B for building rows. The header section is
				// therefore always first.
				Collections.sort(topKeys);
				topKeys.add(0,firstMarker);
				// With the default SectionHeaderAdapter, this swap sends no notification.
				sectionAdapter.replaceAll(topKeys);
				topKeys.remove(0);
				topKeys.add(0,topMarker);
			}else{
				Collections.sort(topKeys);
				sectionAdapter.replaceAll(topKeys);
			}
			
			items.clear();
			List<SectionItem> subs = new ArrayList<SectionItem>();
			int sectionPosition = 0;
			for(String section : topKeys){
				// Maps each section key to the merged index of its header row. With section A
				// holding 2 rows and then B, A maps to 0 and B maps to 3.
				sectionPositions.put(section, items.size());
				// The header row points at sectionAdapter's entry at the same index, which for a
				// top section is firstMarker while the key stays topMarker.
				items.add(new SectionItem(section, section,sectionAdapter, sectionPosition));
				subs.clear();
				subs.addAll(ds.getCollection(section));
				Collections.sort(subs);
				items.addAll(subs);
				
				sectionPosition++;
			}
			
			// With a header section, the listener gets topMarker, not firstMarker, as the first
			// key.
			if(sectionListener!=null){
				sectionListener.onSectionsChanged(topKeys);
			}
		}
		return items.size();
	}
	
	/**
	 * Returns true as soon as any filter accepts the item; with no filter accepting, the item is
	 * kept.
	 */
	protected boolean isFiltered(Object item) {
		for(ItemFilter f : filters){
			if(f.accept(item)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Turns a position in sectionAdapter into the merged index of that section's header row, or 0
	 * for an unknown section. Position 0 of a header section holds firstMarker, which is not a key
	 * when it differs from topMarker, but the fallback 0 is where that section starts anyway.
	 */
	public int getSectionPosition(int position){
		Integer p = sectionPositions.get(sectionAdapter.getItem(position));
		return p==null?0:p.intValue();
	}
	
	@Override
	public void notifyDataSetChanged() {
		dirty = true;
		super.notifyDataSetChanged();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// Only the adapters in the list at this moment get childObserver.
		for(ListAdapter _adapter : adapters){
			_adapter.registerDataSetObserver(childObserver);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		for(ListAdapter _adapter : adapters){
			_adapter.unregisterDataSetObserver(childObserver);
		}
	}

	@Override
	public Object getItem(int position) {
		if(position>=0 && position<items.size()){
			SectionItem item = items.get(position);
			return item.source.getItem(item.position);
		}
		return null;
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// The extra type, numbered after all the children's types, is the one header rows receive
		// from getItemViewType.
		int count = 0;
		for(ListAdapter _adapter : adapters){
			count += _adapter.getViewTypeCount();
		}
		return count + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		SectionItem sectionItem = items.get(position);
		int type = sectionItem.source.getItemViewType(sectionItem.position);
		int adapterType = 0;
		// offset the child's view type by the type counts of the adapters before it
		for(ListAdapter _adapter : adapters){
			if(_adapter == sectionItem.source){
				adapterType += type;
				break;
			}else{
				adapterType += _adapter.getViewTypeCount();
			}
		}
		return adapterType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionItem sectionItem = items.get(position);
		return sectionItem.source.getView(sectionItem.position, convertView, parent);
	}

	
	/**
	 * Default header rows. Each is a TextView showing the section text, white at 14sp with 10dp
	 * padding and a 22dp minimum height, created only when no view is offered for reuse.
	 */
	public static class SectionHeaderAdapter extends ListDataAdapter<String> implements HeaderViewProvider{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				TextView textView = new TextView(parent.getContext());
				convertView = textView;
				textView.setMinHeight(CommonUtils.dipToPixel(parent.getContext(), 22));
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				CommonUtils.setPadding(convertView, CommonUtils.dipToPixel(parent.getContext(), 10));
			}
			((TextView)convertView).setText(getItem(position));
			return convertView;
		}

		/**
		 * Every row of this adapter counts as a header.
		 */
		@Override
		public boolean isHeader(int pos) {
			return true;
		}
		
		@Override
		public View getHeaderView(View convertView, int index, int position,
				ViewGroup parent) {
			return getView(position, convertView, parent);
		}
		
		// replaces the sections without notifying observers
		@Override
		public <T extends String> void replaceAll(Collection<T> collection) {
			items.clear();
			if(collection!=null){
				items.addAll(collection);
			}
		}
	}
	
}
