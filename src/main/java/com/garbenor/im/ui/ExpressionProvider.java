package com.garbenor.im.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * The expression panel of a chat edit view: an optional top view and a content view that put
 * expressions into the edit view's text.
 */
public abstract class ExpressionProvider {

	protected EditText editText;
	protected XChatEditView.OnEditListener onEditListener;

	public void attach(XChatEditView editView) {
		editText = editView.getEditText();
		onEditListener = editView.getOnEditListener();
	}

	/** A view shown above the content, or null. */
	public abstract View createTopView(Context context);

	public abstract boolean isContentEnabled();

	public abstract View createContentView(Context context);
}
