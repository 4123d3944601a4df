/*
 * Sends a like for the share in request parameter 0 to friend_doLike. Success follows the
 * response's ok flag. The status and praise_num fields are added as two string results, each empty
 * when missing, so the caller must parse the count itself.
 */
package com.rensatro.took.friendcircle.api;

import com.loopj.android.http.RequestParams;
import com.framework.core.Request;
import com.framework.core.RequestException;
import com.garbenor.core.http.HttpException;
import com.garbenor.core.http.HttpRunner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <br>
 * 类描述:朋友圈的点赞<br>
 * 功能详细描述:<br>
 * string share_id
 * 
 */
public class LikeShare extends HttpRunner {

	@Override
	public void onEventRun(Request request) throws HttpException, RequestException {
		String shareId = (String) request.getParam(0);
		Map<String, String> params = new HashMap<String, String>();
		params.put("share_id", shareId);

		RequestParams requestParam = new RequestParams(params);
		JSONObject json = doPost(request, "friend_doLike", requestParam);
		request.setSuccess(json.optBoolean("ok"));
		request.addResult(json.optString("status"));
		request.addResult(json.optString("praise_num"));
	}
}
