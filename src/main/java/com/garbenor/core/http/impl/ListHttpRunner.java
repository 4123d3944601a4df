package com.garbenor.core.http.impl;

import com.framework.core.Request;
import com.garbenor.core.http.PagedResult;
import com.garbenor.utils.JsonParseUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a list of items from the reply's jsonKey array ("list" unless set). Results: the list
 * (empty when absent), an HttpPageParam when the reply has "hasmore", then the reply JSONObject.
 * A load-more request (with a PagedResult param) sends its "offset".
 */
public class ListHttpRunner extends SimpleHttpRunner {

	public ListHttpRunner(String url, Class<?> itemClass) {
		super(url, itemClass);
		jsonKey = "list";
	}

	@Override
	protected RequestParams buildParams(Request request) {
		RequestParams params = super.buildParams(request);
		PagedResult page = request.findParam(PagedResult.class);
		if (page != null) {
			params.put("offset", page.getOffset());
		}
		return params;
	}

	@Override
	protected void addResults(Request request, JSONObject json) throws Exception {
		JSONArray array = json.optJSONArray(jsonKey);
		request.addResult(array == null ? new ArrayList<Object>() : JsonParseUtils.parseArrays(array, itemClass));
		if (json.has("hasmore")) {
			request.addResult(new HttpPageParam(json));
		}
		request.addResult(json);
	}
}
