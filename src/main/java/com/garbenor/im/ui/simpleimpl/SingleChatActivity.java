package com.garbenor.im.ui.simpleimpl;

import com.garbenor.im.ui.BaseChatActivity;

/**
 * A one-to-one chat screen, opened with the other user's "id" and "name".
 */
public class SingleChatActivity extends BaseChatActivity {

	@Override
	protected int getFromType() {
		return 1;
	}

	@Override
	protected boolean isGroupChat() {
		return false;
	}

	@Override
	protected void initEditViewItems() {
		super.initEditViewItems();
		onInitMoreItems();
	}

	/** Subclasses add their items of the "more" panel here. */
	protected void onInitMoreItems() {
	}
}
