package com.garbenor.core.callback;

import com.garbenor.core.plugin.BaseListener;

/**
 * Told the result of a login: the reply data and whether it succeeded.
 */
public interface OnLoginListener extends BaseListener {

	void onLogin(String data, boolean isSuccess);
}
