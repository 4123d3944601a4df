/*
 * HTTP runner that posts the lot id taken from the request's first parameter. It stores the raw
 * JSON response as the only result and then marks the request successful, leaving all parsing to
 * whoever handles the result.
 */
package com.rensatro.took.activity.home.lottery;

import com.loopj.android.http.RequestParams;
import com.framework.core.Request;
import com.framework.core.RequestException;
import com.garbenor.core.http.HttpException;
import com.garbenor.core.http.impl.SimpleHttpRunner;

import org.json.JSONObject;

/**
 * 抽奖页面的请求
 */
public class LotteryIdRequest extends SimpleHttpRunner {


    public LotteryIdRequest(String eventCode) {
        super(eventCode);
    }

    @Override
    public void onEventRun(Request request) throws HttpException, RequestException {
        // Parameter 0 must be the lot id as a String, or the cast fails.
        String lotId = (String) request.getParam(0);
        RequestParams params = new RequestParams();
        params.put("lot_id", lotId);

        JSONObject resultJson = doPost(request, url, params);
        // Only the raw response is stored, at result 0. The success flag is set after it.
        request.addResult(resultJson);
        request.setSuccess(true);
    }
}
