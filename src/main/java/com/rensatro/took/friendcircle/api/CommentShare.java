/*
 * Posts a comment on a share. Request parameters 0, 1 and 2 are sent as share_id, comm_id and
 * content to friend_commentShare. The request succeeds only when the response's ok is true, and
 * the response's comm_id is added as the result, empty when absent.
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

public class CommentShare extends HttpRunner {

	@Override
	public void onEventRun(Request request) throws HttpException, RequestException {
		String share_id = (String) request.getParam(0);
		String comm_id = (String) request.getParam(1);
		String content = (String) request.getParam(2);

		Map<String, String> params = new HashMap<String, String>();
		params.put("share_id", share_id);
		params.put("comm_id", comm_id);
		params.put("content", content);

		RequestParams requestParam = new RequestParams(params);
		JSONObject json = doPost(request, "friend_commentShare", requestParam);
		request.setSuccess(json.optBoolean("ok"));
		request.addResult(json.optString("comm_id"));
	}

}
