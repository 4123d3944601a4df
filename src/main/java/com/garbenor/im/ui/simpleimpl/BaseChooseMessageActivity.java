/*
 * Chat screen variant whose messages can be checked. It turns off time separators before the base
 * setup runs, then enables selection on the adapter built by that setup, receives its check
 * callbacks, and pre-checks the newest messages.
 */
package com.garbenor.im.ui.simpleimpl;

import android.os.Bundle;

import com.garbenor.im.ui.BaseChatActivity;
import com.garbenor.im.ui.MessageAdapter;

public abstract class BaseChooseMessageActivity extends BaseChatActivity 
				implements MessageAdapter.OnCheckListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		showTimeSeparators = false;
		super.onCreate(savedInstanceState);
		
		adapter.enableSelection(true);
		adapter.setOnCheckListener(this);
		
		checkRecentMessages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// Pre-checks the last getRecentCount() messages
	protected void checkRecentMessages() {
		int count = getRecentCount();
		// With 25 messages and a count of 10, start is 15 and items 24 down to 15 are checked.
		// With fewer messages than the count, start clamps to 0 and every message is checked.
		int start = adapter.getCount() - count;
		if(start < 0){
			start = 0;
		}
		for(int i = adapter.getCount() - 1;i >= start;--i){
			adapter.setItemChecked(i, true);
		}
	}
	
	protected int getRecentCount(){
		return 10;
	}
}
