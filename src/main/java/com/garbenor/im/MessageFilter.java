/*
 * Listener contract that decides, one chat message at a time, whether to accept it.
 */
package com.garbenor.im;

import com.garbenor.core.plugin.BaseListener;

public interface MessageFilter extends BaseListener{

	public boolean accept(ChatMessage chatMessage);
}
