package com.garbenor.im.ui;

import android.text.TextUtils;

import com.framework.core.AppContext;
import com.garbenor.library.R;

/**
 * Images shown where no displayer is registered: the user placeholder for type 1, or a drawable
 * named by the locator (a resource id or a drawable name).
 */
public class DefaultImageResolver {

	public static int getResIdForType(int type) {
		return type == 1 ? R.drawable.avatar_user : 0;
	}

	public static int getResIdForLocator(String locator) {
		if (TextUtils.isEmpty(locator)) {
			return 0;
		}
		if (TextUtils.isDigitsOnly(locator)) {
			return Integer.parseInt(locator);
		}
		return AppContext.getApplication().getResources().getIdentifier(locator, "drawable",
				AppContext.getApplication().getPackageName());
	}
}
