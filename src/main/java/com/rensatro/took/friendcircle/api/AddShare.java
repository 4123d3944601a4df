/*
 * Publishes a new friend-circle post. onEventRun reads an FCPublishInfo from the request's first
 * parameter, flattens it into string form fields and posts them as friend_addShare, then adds the
 * share_id from the response as the only result. The two private helpers turn the lists into
 * strings: contacts become a comma-joined ID list and photos become JSON array text. The optional
 * share data is sent as its own JSON object text, and only when it is present.
 */
package com.rensatro.took.friendcircle.api;

import android.text.TextUtils;

import com.rensatro.took.friendcircle.model.FCPublishInfo;
import com.rensatro.took.friendcircle.model.FriendCirclePhoto;
import com.rensatro.took.model.UserInfo;
import com.loopj.android.http.RequestParams;
import com.framework.core.Request;
import com.framework.core.RequestException;
import com.garbenor.core.http.HttpException;
import com.garbenor.core.http.HttpRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddShare extends HttpRunner {
	@Override
	public void onEventRun(Request request) throws HttpException, RequestException, JSONException {
		FCPublishInfo publishInfo = (FCPublishInfo) request.getParam(0);
		Map<String, String> params = new HashMap<String, String>();
		params.put("is_public", publishInfo.isPublic);
		params.put("content", publishInfo.content);
		// Remind targets travel as one comma-joined string, not as a JSON array.
		params.put("remind", contactIdsToString(publishInfo.contacts));
		params.put("city", publishInfo.city);
		params.put("pic", photosToJson(publishInfo.photos));
		params.put("type", publishInfo.type);

		if (publishInfo.data != null) {
			JSONObject json = new JSONObject();
			json.put("id", publishInfo.data.getId());
			json.put("text", publishInfo.data.getText());
			// url is left out of the data object when it is empty or null, so only id and text are
			// always sent.
			if (!TextUtils.isEmpty(publishInfo.data.getUrl())) {
				json.put("url", publishInfo.data.getUrl());
			}
			params.put("data", json.toString());
		}

		RequestParams requestParam = new RequestParams(params);
		JSONObject json = doPost(request, "friend_addShare", requestParam);
		// The request is marked successful whatever the response contains.
		request.setSuccess(true);
		// optString yields an empty string when share_id is missing from the response.
		request.addResult(json.optString("share_id"));
	}

	private String photosToJson(List<FriendCirclePhoto> photos)
			throws JSONException {
		String result = "";
		// A null or empty photo list gives an empty string rather than "[]".
		if (photos == null || photos.size() <= 0) {
			return result;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for (int i = 0; i < photos.size(); i++) {
			builder.append(photos.get(i).toJsonString());
			if (i != photos.size() - 1) {
				builder.append(",");
			}
		}
		builder.append("]");
		result = builder.toString();
		return result;
	}

	private String contactIdsToString(List<UserInfo> contacts) {
		StringBuilder result = new StringBuilder();
		if (contacts != null) {
			for (int i = 0; i < contacts.size(); i++) {
				UserInfo contact = contacts.get(i);
				if (i != contacts.size() - 1) {
					// Every ID but the last gets a trailing comma, so IDs 7 and 9 give "7,9"; a
					// null or empty list gives "".
					result.append(contact.getId() + ",");
				} else {
					result.append(contact.getId());
				}
			}
		}
		return result.toString();
	}

}
