/*
 * Lets an adapter mark header positions and build their views separately.
 */
package com.garbenor.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface HeaderViewProvider{
	public boolean isHeader(int pos);
	public View getHeaderView(View convertView,int index,int position,ViewGroup parent);
}
