package com.garbenor.utils;

import android.widget.TextView;

/**
 * View decorations.
 */
public class ViewUtils {

	/**
	 * Puts the search icon at the start of a search box.
	 */
	public static void addSearchTextViewIcon(TextView view) {
		view.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
		view.setCompoundDrawablePadding(CommonUtils.dipToPixel(view.getContext(), 4));
	}
}
