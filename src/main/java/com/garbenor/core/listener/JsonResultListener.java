package com.garbenor.core.listener;

import com.framework.core.Request;

import org.json.JSONObject;

/**
 * Receives the JSON data that a request brought back.
 */
public interface JsonResultListener {

	void onJsonResult(Request request, JSONObject data);
}
