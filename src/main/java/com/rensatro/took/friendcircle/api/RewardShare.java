package com.rensatro.took.friendcircle.api;

import com.loopj.android.http.RequestParams;
import com.framework.core.Request;
import com.framework.core.RequestException;
import com.garbenor.core.http.HttpException;
import com.garbenor.core.http.HttpRunner;

public class RewardShare extends HttpRunner {

	@Override
	public void onEventRun(Request request) throws HttpException, RequestException {
		// Parameters are positional: 0 is the share id and 1 is yun_num.
		String share_id = (String) request.getParam(0);
		String yun_num = (String) request.getParam(1);

		RequestParams requestParam = new RequestParams();
		requestParam.put("share_id", share_id);
		requestParam.put("yun_num", yun_num);
		// The response body is not read, and the request is always marked successful after the post.
		doPost(request, "friend_reward", requestParam);
		request.setSuccess(true);
	}
}
