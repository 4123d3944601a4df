/*
 * HTTP runner that posts the lot id taken from the request's first parameter. It parses the
 * response's "lot" object into itemClass and stores both the raw JSON and the parsed item as
 * results before marking success.
 */
package com.rensatro.took.activity.home.lottery;

import com.loopj.android.http.RequestParams;
import com.framework.core.Request;
import com.framework.core.RequestException;
import com.garbenor.core.http.HttpException;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.utils.JsonParseUtils;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖页面的请求
 */
public class LotteryDetailRequest extends SimpleHttpRunner {

    public LotteryDetailRequest(String eventCode, Class<?> clazz) {
        super(eventCode, clazz);
    }

    @Override
    public void onEventRun(Request request) throws HttpException, RequestException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        // The caller must push the lot id as a String in parameter 0, or the cast fails.
        String lotId = (String) request.getParam(0);
        RequestParams params = new RequestParams();
        params.put("lot_id", lotId);

        JSONObject resultJson = doPost(request, url, params);
        // getJSONObject throws JSONException when "lot" is missing or not an object, so no result
        // is added and success is never set.
        JSONObject dataJson = resultJson.getJSONObject("lot");

        // Result order is fixed: 0 is the raw response and 1 is the parsed "lot" item. The
        // success flag is set last, after both are added.
        request.addResult(resultJson);
        request.addResult(JsonParseUtils.parseObject(itemClass, dataJson));
        request.setSuccess(true);
    }
}
