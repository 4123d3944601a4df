package com.garbenor.core.http;

import com.framework.core.EventBase;
import com.framework.core.EventManager;

/**
 * Holds the app's UrlInterceptor (the back end's base URL and common parameters) for all runners.
 */
public class HttpManager {

	private static volatile UrlInterceptor urlInterceptor;

	public static void setUrlInterceptor(UrlInterceptor interceptor) {
		urlInterceptor = interceptor;
	}

	public static UrlInterceptor getUrlInterceptor() {
		return urlInterceptor;
	}

	public static void registerRunner(int code, EventBase.EventRunnable runner) {
		EventManager.getInstance().registerEventRunner(code, runner);
	}
}
