package com.framework.core;

/**
 * A plugin registered on a BaseActivity (or app-wide through AppContext.addPlugin); every hook
 * defaults to doing nothing.
 */
public interface ActivityPlugin extends BasePlugin {

	public default boolean onBackPressed() {
		return false;
	}

	public default void onContentViewSet(BaseActivity activity) {
	}
}
