/*
 * Holds one user who rewarded a post; the JSON constructor fills user_id and name from keys of
 * those names, and unlike a praise it keeps the default Object equality.
 */
package com.rensatro.took.friendcircle.model;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One user who rewarded a post.
 */
public class FriendCircleReward implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private String name;

	public FriendCircleReward() {
	}

	public FriendCircleReward(JSONObject jo) {
		JsonParseUtils.fillFields(jo, this);
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
