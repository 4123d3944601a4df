/*
 * Loads one page of the friend-circle feed: offset and size from the first two request parameters
 * are posted to friend_circle, and the response is unpacked into results in a fixed order.
 */
package com.rensatro.took.friendcircle.api;

import com.rensatro.took.friendcircle.model.FriendCircleHost;
import com.rensatro.took.friendcircle.model.FriendCircleRecord;
import com.loopj.android.http.RequestParams;
import com.framework.core.Request;
import com.framework.core.RequestException;
import com.garbenor.core.http.HttpException;
import com.garbenor.core.http.HttpRunner;
import com.garbenor.core.http.impl.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 类描述:获取朋友圈列表<br>
 * 功能详细描述:<br>
 * 
 */
public class FriendCircleList extends HttpRunner {
	@Override
	public void onEventRun(Request request) throws HttpException, RequestException,
			JSONException {
		final String offset = (String) request.getParam(0);
		final String size = (String) request.getParam(1);

		Map<String, String> params = new HashMap<String, String>();
		params.put("offset", offset);
		params.put("size", size);

		RequestParams requestParam = new RequestParams(params);
		JSONObject json = doPost(request, "friend_circle", requestParam);
		request.setSuccess(true);
		// Host details are built only for the first page, when offset is exactly "0"; other pages
		// add null, so the list keeps the second result slot.
		request.addResult(offset.equals("0") ? new FriendCircleHost(json)
				: null);

		List<FriendCircleRecord> result = null;
		// A missing or JSON-null list gives a null result rather than an empty list.
		if (!json.isNull("list")) {
			result = new ArrayList<FriendCircleRecord>();
			JSONArray array = json.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				result.add(new FriendCircleRecord(array.optJSONObject(i)));
			}
		}

		request.addResult(result);
		// The paging object is added only when hasmore is present, so the raw response lands at
		// result index 2 or 3.
		if (json.has("hasmore")) {
			request.addResult(new HttpPageParam(json));
		}
		request.addResult(json);
	}
}
