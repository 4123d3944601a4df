package com.garbenor.core.callback;

import com.garbenor.core.plugin.BaseListener;

/**
 * Told when the user logs out; url may name where the logout came from, or be null.
 */
public interface OnLogoutListener extends BaseListener {

	void onLogout(String url);
}
