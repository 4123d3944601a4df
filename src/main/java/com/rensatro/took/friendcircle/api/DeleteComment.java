/*
 * Deletes a comment by posting its id as comm_id to friend_delComment. The id is read from request
 * parameter index 1, not 0, so callers must place it second. No result is added; the success flag
 * is the only outcome.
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
 * 类描述:删除评论<br>
 * 功能详细描述:<br>
 * 
 * 1 comm_id 评论的id
 * 
 */
public class DeleteComment extends HttpRunner {
	@Override
	public void onEventRun(Request request) throws HttpException, RequestException {
		String commentId = (String) request.getParam(1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("comm_id", commentId);

		RequestParams requestParam = new RequestParams(params);
		JSONObject json = doPost(request, "friend_delComment", requestParam);
		// The request succeeds only when the response carries ok as true.
		request.setSuccess(json.optBoolean("ok"));
	}
}
