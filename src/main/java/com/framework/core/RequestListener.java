package com.framework.core;

public interface RequestListener {
	/**
	 * Called from Request.finish after finished is set and success is cleared.
	 */
	public void onRequestFinished(Request request);
}
