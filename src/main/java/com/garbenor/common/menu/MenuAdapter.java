/*
 * Fills a menu dialog with one row per MenuItem2 showing its text, plus one footer row after the
 * last item. Positions below items.size() use view type 0 and the item layout. The position equal
 * to items.size() uses type 1 and the footer layout, so a recycled view always matches its row's
 * layout.
 */
package com.garbenor.common.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.library.R;

public class MenuAdapter extends ListDataAdapter<MenuItem2>{
	
	private Context context;
	
	public MenuAdapter(Context context){
		this.context = context;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// With two items, positions 0 and 1 are items and position 2 is the footer.
		if(items.size() > position){
			return 0;
		}
		return 1;
	}
	
	// One extra row for the footer
	@Override
	public int getCount() {
		return super.getCount() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(items.size() > position){
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.xlibrary_menuitem, null);
			}
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv);
			tvTitle.setText(getItem(position).getText());
		}else{
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.xlibrary_menuitem_footer, null);
			}
		}
		return convertView;
	}
	
	@Override
	public void insert(int index, MenuItem2 object) {
		items.add(index, object);
	}
}
