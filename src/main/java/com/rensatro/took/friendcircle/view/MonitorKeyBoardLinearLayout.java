/*
 * Infers soft-keyboard state from this layout's bottom edge, keeping the largest bottom seen as
 * the keyboard-closed height. The first layout reports -1, each later layout whose bottom is below
 * that maximum reports -3, and the first return to the maximum after that reports -2. A listener
 * must be set before the first layout to receive -1.
 */
package com.rensatro.took.friendcircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MonitorKeyBoardLinearLayout extends LinearLayout {

	private boolean initialized = false;
	private int maxBottom;
	private boolean keyboardShown = false;
	private OnKeyboardStateChangedListener keyboardStateListener;

	public MonitorKeyBoardLinearLayout(Context context) {
		super(context);
	}

	public MonitorKeyBoardLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
		this.keyboardStateListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (!initialized) {
			initialized = true;
			maxBottom = bottom;

			if (keyboardStateListener != null) {
				// 初始化
				keyboardStateListener.onKeyboardStateChanged(-1);
			}
		} else {
			// maxBottom only grows: bottoms of 1800 then 1000 keep 1800, so the second layout
			// counts as keyboard shown.
			maxBottom = maxBottom < bottom ? bottom : maxBottom;
		}

		if (initialized && maxBottom > bottom) {
			// Fires on every layout pass while the bottom stays short, not just when it changes.
			keyboardShown = true;

			if (keyboardStateListener != null) {
				// 键盘弹出
				keyboardStateListener.onKeyboardStateChanged(-3);
			}
		}
		
		// keyboardShown limits -2 to the first layout back at full height after a shrink.
		if(initialized && keyboardShown && maxBottom == bottom) {
			keyboardShown = false;
			if(keyboardStateListener != null) {
				// 键盘收起
				keyboardStateListener.onKeyboardStateChanged(-2);
			}
		}
	}

	public static interface OnKeyboardStateChangedListener {
		public void onKeyboardStateChanged(int state);
	}
}
