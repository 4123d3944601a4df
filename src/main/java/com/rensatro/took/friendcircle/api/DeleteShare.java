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
 * 类描述:朋友圈删除一个心情<br>
 * 功能详细描述:<br>
 * string share_id
 * 
 */
public class DeleteShare extends HttpRunner {
	@Override
	public void onEventRun(Request request) throws HttpException, RequestException {
		// Parameter 0 is the share id to delete.
		String shareId = (String) request.getParam(0);
		Map<String, String> params = new HashMap<String, String>();
		params.put("share_id", shareId);

		RequestParams requestParam = new RequestParams(params);
		JSONObject json = doPost(request, "friend_delShare", requestParam);
		// The request succeeds only when the response reports ok as true; a missing field
		// counts as false.
		request.setSuccess(json.optBoolean("ok"));
	}
}
