package com.garbenor.im.ui;

import android.view.View;
import android.view.ViewGroup;

import com.framework.core.BaseActivity;

/**
 * Gives the chat input bars of a screen the keyboard behaviour of the app: a touch outside the bar
 * hides the soft keyboard.
 */
public class ViewDecorator {

	public static void decorate(View view) {
		if (view instanceof XChatEditView) {
			if (view.getContext() instanceof BaseActivity) {
				((BaseActivity) view.getContext()).registerEditTextForClickOutSideHideIMM(view);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				decorate(group.getChildAt(i));
			}
		}
	}
}
