package com.garbenor.core.callback;

/**
 * Told when the app comes to the foreground or goes to the background.
 */
public interface LifecycleCallback {

	void onForeground();

	void onBackground();
}
