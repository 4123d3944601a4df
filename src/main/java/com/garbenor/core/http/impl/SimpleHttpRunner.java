package com.garbenor.core.http.impl;

import com.framework.core.Request;
import com.garbenor.core.http.HttpRunner;
import com.garbenor.utils.JsonParseUtils;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.json.JSONObject;

/**
 * Posts the request's parameter map to one endpoint. Results: the item parsed from the reply (or
 * from its jsonKey object) when an item class is given, then the reply JSONObject.
 */
public class SimpleHttpRunner extends HttpRunner {

	protected final String url;
	protected final Class<?> itemClass;
	protected String jsonKey;

	public SimpleHttpRunner(String url) {
		this(url, null);
	}

	public SimpleHttpRunner(String url, Class<?> itemClass) {
		this.url = url;
		this.itemClass = itemClass;
	}

	public SimpleHttpRunner setJsonKey(String jsonKey) {
		this.jsonKey = jsonKey;
		return this;
	}

	@Override
	public void onEventRun(Request request) throws Exception {
		JSONObject json = doPost(request, url, buildParams(request));
		addResults(request, json);
		request.setSuccess(true);
	}

	protected void addResults(Request request, JSONObject json) throws Exception {
		if (itemClass != null && itemClass != String.class) {
			JSONObject item = jsonKey == null ? json : json.optJSONObject(jsonKey);
			if (item != null) {
				request.addResult(JsonParseUtils.parseObject(itemClass, item));
			}
		}
		request.addResult(json);
	}

	/**
	 * A RequestParams param is sent as is; else the first Map param's entries are sent.
	 */
	protected RequestParams buildParams(Request request) {
		RequestParams params = request.findParam(RequestParams.class);
		if (params != null) {
			return params;
		}
		params = new RequestParams();
		Map<?, ?> map = request.findParam(Map.class);
		if (map != null) {
			for (Map.Entry<?, ?> e : map.entrySet()) {
				if (e.getValue() != null) {
					params.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
				}
			}
		}
		return params;
	}
}
