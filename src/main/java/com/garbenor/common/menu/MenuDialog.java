/*
 * Single shared entry point for showing a menu. show2 wraps an index-based click listener in a
 * MenuClickAdapter, lets the given DialogFactory build the dialog, and shows it at once.
 */
package com.garbenor.common.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

public class MenuDialog {

	private static MenuDialog instance = new MenuDialog();

	public static MenuDialog getInstance() {
		return instance;
	}
	
	private MenuDialog() {
	}

	/**
	 * The factory must be non-null; the dialog is shown immediately and not returned.
	 */
	public void show2(Context context,List<MenuItem2> menus,final DialogInterface.OnClickListener listener,DialogFactory factory){
		factory.create(context, menus, new MenuClickAdapter(menus,listener))
				.show();
	}
	
	
	public interface DialogFactory{
		public Dialog create(Context context,List<MenuItem2> menus,MenuItemListener listener);
	}
	
	
	
}
