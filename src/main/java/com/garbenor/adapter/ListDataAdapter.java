/*
 * Keeps a list of items for a list view, plus a selection set, and subclasses supply getView.
 * Mutators call notifyDataSetChanged, which always notifies observers but tells ListChangeListener
 * instances only when the item count differs from the count at the last notification. Single
 * inserts and removals also report the affected index through onItemInserted or onItemRemoved to
 * the listener given by setListener; removals are reported while the item is still in the list.
 * Selection maps each item to itself, and in single-choice mode a new selection replaces the old
 * one.
 */
package com.garbenor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.framework.core.IdentifiedObject;
import com.garbenor.utils.CommonUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;

public abstract class ListDataAdapter<E> extends BaseAdapter implements ListenableAdapter{
	
	protected List<E> items;
	protected List<ListChangeListener>listeners;
	
	protected ListenableAdapter listener;
	
	/**
	 * Keyed and valued by the same item, so lookups rely on the item's equals and hashCode, and
	 * HashMap iteration order decides which item getFirstSelected returns.
	 */
	protected HashMap<E, E>selected = new HashMap<E, E>();
	protected boolean singleChoice = true;
	
	/**
	 * Starts at -1 so the first notification always reaches the list listeners, even for an empty
	 * list (0 differs from -1).
	 */
	private int lastCount = -1;
	
	public static interface ListChangeListener{
		public void onListChanged(ListDataAdapter<?>adapter);
	}

	public ListDataAdapter(){
		items = new ArrayList<E>();
	}
	
	public void disableSingleChoice(){
		singleChoice = false;
	}
	
	public void enableSingleChoice(){
		singleChoice = true;
	}
	
	public E getFirstSelected(){
		return selected.size()>0?selected.values().iterator().next():null;
	}
	
	/**
	 * Does nothing unless single-choice mode is on; in multi-choice mode use addSelection.
	 */
	public void select(E e){
		if(singleChoice){
			addSelection(e);
		}
	}
	
	public void selectItem(E e){
		select(e);
	}

	public E getSelected(){
		return getFirstSelected();
	}
	
	/**
	 * In single-choice mode this replaces the previous selection, and a null item just clears it.
	 * In multi-choice mode a null item changes nothing apart from the notification.
	 */
	public void addSelection(E e){
		if(singleChoice){
			selected.clear();
		}
		if(e!=null){
			selected.put(e, e);
		}
		notifyDataSetChanged();
	}
	
	public void removeSelection(E e){
		selected.remove(e);
		notifyDataSetChanged();
	}
	
	public void clearSelection(){
		selected.clear();
		notifyDataSetChanged();
	}

	public boolean isSelected(E item) {
		return selected.containsKey(item);
	}
	
	public Collection<E> getSelectedItems(){
		return selected.values();
	}
	
	public void addListener(ListChangeListener listener){
		if(listeners == null){
			listeners = new ArrayList<ListDataAdapter.ListChangeListener>();
		}
		listeners.add(listener);
	}

	@Override
	public void setListener(ListenableAdapter adapter) {
		listener = adapter;
	}
	
	@Override
	public void onItemInserted(int pos, BaseAdapter adapter) {
		if(listener!=null){
			listener.onItemInserted(pos, adapter);
		}
	}
	
	@Override
	public void onItemRemoved(int pos, BaseAdapter adapter) {
		if(listener!=null){
			listener.onItemRemoved(pos, adapter);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view) {
		
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		int count = getCount();
		// list listeners are only told when the item count changes
		if(count!=lastCount){
			lastCount = count;
			notifyListeners();
		}
	}
	
	@Override
	public E getItem(int position) {
		return (position<items.size() && position>=0)?items.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	public <T extends E> void replaceAll(Collection<T> list){
		items.clear();
		if(list!=null){
			items.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	public <T extends E> void addAll(Collection<T> list){
		if(list!=null){
			items.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	public <T extends E> void insertAll(int index,Collection<T> list){
		if(list!=null){
			items.addAll(index, list);
		}
		notifyDataSetChanged();
	}
	
	public void addItem(E e){
		items.add(e);
		
		// The new item's index is the size minus one, e.g. 3 after adding to a list of three.
		onItemInserted(getCount() - 1, this);
		
		notifyDataSetChanged();
	}
	
	public void insert(int index,E e){
		items.add(index, e);
		
		onItemInserted(index,this);
		
		notifyDataSetChanged();
	}
	
	public void remove(E e){
		// With a listener, the index is looked up so the removal can be reported while the item is
		// still present. Either way, only the first equal item is removed.
		if(listener!=null){
			int index = items.indexOf(e);
			if(index>=0){
				onItemRemoved(index, this);
				items.remove(index);
			}
		}else{
			items.remove(e);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the first item whose getId equals id, reporting its index before removal; returns
	 * null when nothing matches or the list is empty.
	 */
	public E removeById(String id){
		if(items.size()>0){
			// Resolves the element type from the subclass's generic declaration. When it is
			// unknown, each item is checked for IdentifiedObject; otherwise the list is scanned
			// only if that type is an IdentifiedObject.
			Class<?> type = CommonUtils.getGenericType(getClass(), ListDataAdapter.class);
			if(type == null){
				int i=0;
				for(E e : items){
					if(e instanceof IdentifiedObject){
						if(((IdentifiedObject)e).getId().equals(id)){
							onItemRemoved(i, this);
							E result = items.remove(i);
							notifyDataSetChanged();
							return result;
						}
					}
					i++;
				}
			}else{
				if(IdentifiedObject.class.isAssignableFrom(type)){
					int i=0;
					for(IdentifiedObject e : (List<IdentifiedObject>)(List)items){
						if(e.getId().equals(id)){
							onItemRemoved(i, this);
							E result = items.remove(i);
							notifyDataSetChanged();
							return result;
						}
						i++;
					}
				}
			}
			
		}
		return null;
	}
	
	protected void notifyListeners(){
		if(listeners!=null){
			for(ListChangeListener cl : listeners){
				cl.onListChanged(ListDataAdapter.this);
			}
		}
	}
	
	public Object findById(String id){
		// Whether to scan is decided by the first item's type alone, after which every item is
		// cast to IdentifiedObject.
		if(items.size()>0 &&  getItem(0) instanceof IdentifiedObject){
			for(E iden : items){
				if(((IdentifiedObject)iden).getId().equals(id)){
					return iden;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the live list, so changes made through it send no notification.
	 */
	public List<E> getItems(){
		return items;
	}
	
	public void clearItems(){
		if(items.size()>0){
			items.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Inflates res only when no view is offered for reuse, then builds a holder with cls's
	 * no-argument constructor, lets FinalActivity.initInjectedView fill it from the view, and
	 * stores it as the view's tag. A reused view keeps its existing tag. If building the holder
	 * fails, the stack trace is printed and the inflated view is returned without a tag.
	 */
	public <T>View inflateWithHolder(Class<T> cls,View convertView,Context content,int res){
		if(convertView == null){
			convertView = CommonUtils.inflate(content, res);
			T holder;
			try {
				Constructor<T> constructor = cls.getDeclaredConstructor();
				constructor.setAccessible(true);
				holder = constructor.newInstance();
				FinalActivity.initInjectedView(holder, convertView);
				convertView.setTag(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}
}
