package com.garbenor.core.plugin;

/**
 * Told when another user logs in to this app.
 */
public interface UserChangedListener extends BaseListener {

	void onUserChanged(String user, boolean force);
}
