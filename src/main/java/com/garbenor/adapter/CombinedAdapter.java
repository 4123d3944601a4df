/*
 * Joins child adapters in the order they were added. find maps a position to a child and its local
 * row, view types are shifted so the children's ranges don't overlap, and the shared observer
 * turns any child's change into a change of the whole.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several adapters one after another in one list; each keeps its own view types.
 */
public class CombinedAdapter extends BaseAdapter {

	private final List<BaseAdapter> adapters = new ArrayList<BaseAdapter>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public CombinedAdapter addAdapter(BaseAdapter adapter) {
		adapters.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
		return this;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (BaseAdapter a : adapters) {
			count += a.getCount();
		}
		return count;
	}

	/**
	 * The adapter that shows row position; position becomes its own row index (in local[0]).
	 */
	private BaseAdapter find(int position, int[] local) {
		// Skips whole children: with children of 3 and 5 rows, position 4 passes the first (4 - 3
		// = 1) and lands on the second at row 1. A position past the total throws.
		for (BaseAdapter a : adapters) {
			if (position < a.getCount()) {
				local[0] = position;
				return a;
			}
			position -= a.getCount();
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public Object getItem(int position) {
		int[] local = new int[1];
		return find(position, local).getItem(local[0]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (BaseAdapter a : adapters) {
			count += a.getViewTypeCount();
		}
		// At least 1 even with no children, since list views require a positive view type count.
		return Math.max(count, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int[] local = new int[1];
		BaseAdapter target = find(position, local);
		int type = target.getItemViewType(local[0]);
		// Negative types such as AbsListView.ITEM_VIEW_TYPE_IGNORE are passed on unshifted.
		if (type < 0) {
			return type;
		}
		// Adds the type counts of the children before the target: with a first child of 2 types,
		// the second child's type 1 becomes 3.
		for (BaseAdapter a : adapters) {
			if (a == target) {
				break;
			}
			type += a.getViewTypeCount();
		}
		return type;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] local = new int[1];
		return find(position, local).isEnabled(local[0]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] local = new int[1];
		return find(position, local).getView(local[0], convertView, parent);
	}
}
