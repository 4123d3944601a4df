package com.garbenor.im.ui.simpleimpl;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * Told when a clickable view inside a list row is clicked; obj is the row item the view is tagged
 * with.
 */
public interface OnChildViewClickListener {

	public void onChildViewClicked(BaseAdapter adapter, Object obj, int id, View view);
}
