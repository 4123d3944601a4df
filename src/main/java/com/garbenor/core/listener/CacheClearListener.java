package com.garbenor.core.listener;

import com.garbenor.core.plugin.BaseListener;

/**
 * Clears its caches when the user clears the app's cache.
 */
public interface CacheClearListener extends BaseListener {

	void onCacheClear();
}
