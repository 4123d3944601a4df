/*
 * Turns an item click back into that item's index in the menu list and forwards it to a
 * DialogInterface.OnClickListener.
 */
package com.garbenor.common.menu;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.List;

public class MenuClickAdapter implements MenuItemListener{
	
	private List<MenuItem2> items;
	private DialogInterface.OnClickListener listener;
	
	
	public MenuClickAdapter(List<MenuItem2> items,
			android.content.DialogInterface.OnClickListener listener) {
		super();
		this.items = items;
		this.listener = listener;
	}


	@Override
	public void onItemClick(Dialog dialog, MenuItem2 item) {
		// MenuItem2 does not override equals, so this finds the same instance; an item not in the
		// list gives -1.
		listener.onClick(dialog, items.indexOf(item));
	}
}
