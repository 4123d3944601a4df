/*
 * Loads one page of a user's homepage. The user id, offset and size from request parameters 0 to 2
 * are posted to friend_home. The response is unpacked into the raw JSON, the host, the record list
 * and an optional paging object, added in that order.
 */
package com.rensatro.took.friendcircle.api;

import com.rensatro.took.friendcircle.model.HomepageHost;
import com.rensatro.took.friendcircle.model.HomepageRecord;
import com.loopj.android.http.RequestParams;
import com.framework.core.Request;
import com.framework.core.RequestException;
import com.garbenor.core.http.HttpException;
import com.garbenor.core.http.HttpRunner;
import com.garbenor.core.http.impl.HttpPageParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 功能详细描述:<br>
 * 0 String userId <br>
 * 1 String offset <br>
 * 2 String size <br>
 */
public class HomepageList extends HttpRunner {
	@Override
	public void onEventRun(Request request) throws HttpException, RequestException, JSONException {
		String userId = (String) request.getParam(0);
		final String offset = (String) request.getParam(1);
		final String size = (String) request.getParam(2);

		RequestParams requestParam = new RequestParams();
		requestParam.put("user_id", userId);
		requestParam.put("offset", offset);
		requestParam.put("size", size);

		JSONObject json = doPost(request, "friend_home", requestParam);
		// The request succeeds only when the response reports ok as true.
		request.setSuccess(json.optBoolean("ok"));
		// Unlike FriendCircleList, the raw response is the first result here, so its index never
		// shifts.
		request.addResult(json);
		// The host is parsed only when offset is "0"; later pages add null in its place.
		request.addResult(offset.equals("0") ? new HomepageHost(json) : null);

		List<HomepageRecord> result = null;
		// A missing or null list yields a null result.
		if(!json.isNull("list")){
			result = new ArrayList<HomepageRecord>();
			JSONArray listJson = json.getJSONArray("list");
			for (int i = 0; i < listJson.length(); i++) {
				result.add(new HomepageRecord(listJson.optJSONObject(i)));
			}
		}
		
		request.addResult(result);
		if (json.has("hasmore")) {
			request.addResult(new HttpPageParam(json));
		}
	}
}
