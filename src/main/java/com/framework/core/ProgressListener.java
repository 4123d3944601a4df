package com.framework.core;

/** Told of a request's progress (0-100), on the main thread. */
public interface ProgressListener {
	public void onProgress(Request request, int progress);
}
