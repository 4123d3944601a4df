/*
 * Fetches one share's details by posting share_id to friend_detail. The results are the response's
 * is_delete flag, false when missing, and then a FriendCircleRecord. That record's id is the
 * requested shareId, and its other values are filled from the response through setValuesByJSON.
 */
package com.rensatro.took.friendcircle.api;

import com.rensatro.took.friendcircle.model.FriendCircleRecord;
import com.loopj.android.http.RequestParams;
import com.framework.core.Request;
import com.framework.core.RequestException;
import com.garbenor.core.http.HttpException;
import com.garbenor.core.http.HttpRunner;

import org.json.JSONObject;

/**
 * <br>
 * 类描述:获取某条心情的详情<br>
 * 功能详细描述:<br>
 * 
 */
public class ShareDetail extends HttpRunner {
	@Override
	public void onEventRun(Request request) throws HttpException, RequestException {
		String shareId = (String) request.getParam(0);
		RequestParams requestParam = new RequestParams();
		requestParam.put("share_id", shareId);

		JSONObject json = doPost(request, "friend_detail", requestParam);
		request.setSuccess(json.optBoolean("ok"));
		request.addResult(json.optBoolean("is_delete"));
		FriendCircleRecord record = new FriendCircleRecord(shareId);
		record.setValuesByJSON(json);
		request.addResult(record);
	}
}
