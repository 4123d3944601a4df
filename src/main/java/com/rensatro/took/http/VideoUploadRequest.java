/*
 * Uploads a video file, or a picture with thumbnail settings, as a multipart POST to a fixed URL
 * and returns the url from the reply. onEventRun reads type and path from the first two params.
 * When the file does not exist it returns early without posting and without calling setSuccess.
 */
package com.rensatro.took.http;

import com.loopj.android.http.RequestParams;
import com.framework.core.AppException;
import com.framework.core.Request;
import com.garbenor.core.http.HttpRequestException;
import com.garbenor.core.http.HttpRunner;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadRequest extends HttpRunner {

    protected final String baseUrl;

    public VideoUploadRequest(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public void onEventRun(Request request) throws HttpRequestException, AppException, FileNotFoundException, JSONException {

        String type = (String) request.getParam(0);
        String path = (String) request.getParam(1);
        RequestParams params = new RequestParams();
        if ("video".equals(type)) {
            params.put("name", "video");
            File file = new File(path);
            // Checked before adding, so a missing file ends the run quietly instead of surfacing
            // as FileNotFoundException.
            if (!file.exists()) {
                return;
            }
            params.put("video", file);
        } else
            if ("thumbnail".equals(type)) {
                // The thumbnail settings travel as one JSON text field, thumbparam, alongside
                // makethumb set to 1.
                JSONObject param = new JSONObject();
                param.put("maxWidth", 240);
                param.put("maxHeight", 0);
                param.put("scale", true);
                param.put("inflate", true);
                params.put("name", "pic");
                params.put("thumbparam", param.toString());
                params.put("makethumb", "1");
                File file = new File(path);
                if (!file.exists()) {
                    return;
                }
                params.put("pic", file);
            }
        // A type other than video or thumbnail still posts, with no fields.
        JSONObject json = doPost(request, baseUrl, params);
        // Only url is read; no thumburl result is added, even for thumbnails.
        if (json.has("url")) {
            request.addResult(json.getString("url"));
        }
        request.setSuccess(true);


    }

}
