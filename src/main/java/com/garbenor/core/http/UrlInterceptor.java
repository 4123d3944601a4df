package com.garbenor.core.http;

import com.framework.core.Request;
import com.loopj.android.http.RequestParams;

/**
 * Turns an endpoint name into the full request URL and may add common parameters (token ...).
 */
public interface UrlInterceptor {

	String intercept(Request request, String url, RequestParams params);
}
