package com.garbenor.core.listener;

import com.garbenor.core.plugin.BaseListener;

/**
 * Pauses its background work (e.g. loading while a list scrolls) and resumes it.
 */
public interface PauseResumeListener extends BaseListener {

	void onPause();

	void onResume();
}
