/*
 * Receives the dialog and the menu item the user chose.
 */
package com.garbenor.common.menu;

import android.app.Dialog;

public interface MenuItemListener {
	public void onItemClick(Dialog dialog,MenuItem2 menuItem);
}
