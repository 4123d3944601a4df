package com.garbenor.core.http.impl;

import com.garbenor.core.http.PagedResult;

import org.json.JSONObject;

/**
 * Paging read from a reply: "hasmore" (true/1) and "offset", the offset of the next page.
 */
public class HttpPageParam implements PagedResult {

	private final String offset;
	private final boolean hasMore;

	public HttpPageParam(JSONObject json) {
		offset = json.optString("offset", "0");
		hasMore = json.optBoolean("hasmore") || json.optInt("hasmore") == 1;
	}

	@Override
	public String getOffset() {
		return offset;
	}

	@Override
	public boolean hasMore() {
		return hasMore;
	}
}
