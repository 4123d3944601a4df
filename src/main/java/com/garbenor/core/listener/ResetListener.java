package com.garbenor.core.listener;

import com.garbenor.core.plugin.BaseListener;

/**
 * Drops what it holds for a key (a user or object id) so it is loaded again.
 */
public interface ResetListener extends BaseListener {

	void onReset(String key);
}
