package com.framework.core;

/**
 * App-wide callbacks about screens, registered with AppContext.addPlugin.
 */
public interface ActivityCallbacks {

	/**
	 * Told each time a BaseActivity is created.
	 */
	public interface OnBaseActivityListener {
		public void onBaseActivity(BaseActivity activity);
	}
}
