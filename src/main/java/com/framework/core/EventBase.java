/*
 * Groups two Request callbacks: a runnable that may throw, and an end listener.
 */
package com.framework.core;

public abstract class EventBase {
	
	public interface EventRunnable {
		public void run(Request request) throws Exception;
	}

	public interface EventRunEndListener {
		public void onEventRunEnd(Request request);
	}

}
