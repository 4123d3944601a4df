package com.rensatro.took.http;

import com.framework.core.Request;
import com.garbenor.core.http.HttpRunner;
import com.garbenor.im.display.DisplayManager;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Loads a person for DisplayManager (param 0 the user id): the user's homepage host, whose name
 * and avatar go to DisplayManager as a JSON result.
 */
public class PersonRequest extends HttpRunner {

    @Override
    public void onEventRun(Request request) throws Exception {
        RequestParams params = new RequestParams();
        params.put("user_id", (String) request.getParam(0));
        JSONObject json = doPost(request, "friend_home", params);
        DisplayManager.getInstance().onJsonResult(request, json);
        request.setSuccess(true);
    }
}
