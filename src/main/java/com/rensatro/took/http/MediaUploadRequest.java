/*
 * Uploads one image or voice file as a multipart POST and returns the server's url and thumbnail
 * url as request results. onEventRun reads type and path from the first two params, fills
 * RequestParams for that type, posts to the runner's url and appends url, then thumburl, to the
 * results when the reply has them.
 */
package com.rensatro.took.http;

import android.text.TextUtils;

import com.rensatro.took.model.Thumb;
import com.loopj.android.http.RequestParams;
import com.framework.core.AppException;
import com.framework.core.Request;
import com.garbenor.core.http.HttpRequestException;
import com.garbenor.core.http.impl.SimpleHttpRunner;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <li>针对图片：参数0="images", 参数1=图片路径, 可附带 Thumb 参数
 * <li>针对语音：参数0="voice", 参数1=语音路径
 */
public class MediaUploadRequest extends SimpleHttpRunner {

    public MediaUploadRequest(String url) {
        super(url);
    }

    @Override
    public void onEventRun(Request request) throws HttpRequestException, AppException, FileNotFoundException, JSONException {
        String type = (String) request.getParam(0);
        String path = (String) request.getParam(1);
        // A Thumb param, when supplied, sets the image thumbnail settings; otherwise
        // Thumb.getSimpleThumb() is sent.
        Thumb t = request.findParam(Thumb.class);
        RequestParams params = new RequestParams();
        if (TextUtils.equals(type, "images")) {
            params.put("name", "picture");
            // new File does not check the path; a missing file surfaces as the
            // FileNotFoundException this method declares.
            params.put("picture", new File(path));
            params.put("type", "images");
            params.put("makethumb", "1");
            params.put("thumbparam", t == null ? Thumb.getSimpleThumb().toString() : t.toString());
        } else
            if (TextUtils.equals(type, "voice")) {
                params.put("name", "voice");
                params.put("voice", new File(path));
                params.put("type", "voice");
                params.put("makethumb", "0");
            }
        // A type other than images or voice still posts, with no fields.
        JSONObject json = doPost(request, url, params);
        // Results are positional: url comes first, so thumburl is at index 1 only when url was
        // also returned.
        if (json.has("url")) {
            request.addResult(json.getString("url"));
        }
        if (json.has("thumburl")) {
            request.addResult(json.getString("thumburl"));
        }


        request.setSuccess(true);
    }

}
