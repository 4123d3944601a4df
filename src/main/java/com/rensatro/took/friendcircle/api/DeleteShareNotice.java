package com.rensatro.took.friendcircle.api;

import com.loopj.android.http.RequestParams;
import com.framework.core.Request;
import com.framework.core.RequestException;
import com.garbenor.core.http.HttpException;
import com.garbenor.core.http.HttpRunner;

import org.json.JSONObject;

public class DeleteShareNotice extends HttpRunner {
	@Override
	public void onEventRun(Request request) throws HttpException, RequestException {
		// Parameter 0 is the notice id, sent as share_notice_id.
		String share_notice_id = (String) request.getParam(0);

		RequestParams requestParam = new RequestParams();
		requestParam.put("share_notice_id", share_notice_id);
		JSONObject json = doPost(request, "friend_msgDel", requestParam);
		// A missing "ok" field reads as false, so the request is marked successful only on an
		// explicit true.
		request.setSuccess(json.optBoolean("ok"));
	}
}
