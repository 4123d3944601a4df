package com.garbenor.im.ui.simpleimpl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.ListDataAdapter;

/**
 * A list adapter whose rows keep a view holder: subclasses make the row view and holder, bind the
 * holder's views once, tag them with the item and update them for each item. Clicks on tagged views
 * go to the OnChildViewClickListener.
 */
public abstract class SimpleListAdapter extends ListDataAdapter<Object> implements View.OnClickListener {

	/** Base of the row holders. */
	public static class SimpleViewHolder {
	}

	protected final Context context;
	private OnChildViewClickListener childViewClickListener;

	public SimpleListAdapter(Context context) {
		this.context = context;
	}

	public void setOnChildViewClickListener(OnChildViewClickListener listener) {
		childViewClickListener = listener;
	}

	protected abstract View createItemView();

	protected abstract SimpleViewHolder onCreateViewHolder();

	protected abstract void bindHolder(SimpleViewHolder holder, View view);

	protected abstract void setHolderTag(SimpleViewHolder holder, Object item);

	protected abstract void bindItem(SimpleViewHolder holder, Object item, int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleViewHolder holder;
		if (convertView == null) {
			convertView = createItemView();
			holder = onCreateViewHolder();
			bindHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (SimpleViewHolder) convertView.getTag();
		}
		Object item = getItem(position);
		setHolderTag(holder, item);
		bindItem(holder, item, position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (childViewClickListener != null) {
			childViewClickListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
		}
	}
}
