package com.garbenor.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garbenor.view.PulldownableListView;

/**
 * The message list of a chat screen: touching it closes the keyboard and panels of its edit view.
 */
public class XChatListView extends PulldownableListView {

	private XChatEditView editView;

	public XChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEditView(XChatEditView editView) {
		this.editView = editView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && editView != null) {
			editView.hideInput(false);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
