/*
 * Keeps one instance holding the application context when there is one, so the first caller's
 * context serves every later call and no activity is held. show ignores null or empty text;
 * otherwise it changes the text of the single Toast and shows it again.
 */
package com.framework.core;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows short toasts through one reused Toast, so a new message replaces the one on screen.
 */
public class ToastUtil {

	private static ToastUtil instance;

	private final Context context;
	private Toast toast;

	private ToastUtil(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized ToastUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ToastUtil(context);
		}
		return instance;
	}

	public void show(int resId) {
		show(context.getString(resId));
	}

	public void show(CharSequence text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
}
