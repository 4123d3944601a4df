/*
 * Holds one user who praised a post, filled from JSON keys user_id and name, with identity by
 * user_id so list contains and remove find a user's praise.
 */
package com.rensatro.took.friendcircle.model;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One user who praised a post; two praises are equal when the user is.
 */
public class FriendCirclePraise implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private String name;

	public FriendCirclePraise() {
	}

	public FriendCirclePraise(JSONObject jo) {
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

	@Override
	public boolean equals(Object o) {
		// Compares user_id only, so two praises with different names still match; a null user_id
		// matches nothing.
		return o instanceof FriendCirclePraise && user_id != null
				&& user_id.equals(((FriendCirclePraise) o).user_id);
	}

	@Override
	public int hashCode() {
		// Equal praises share a non-null user_id, so they share this hash; null gives 0.
		return user_id == null ? 0 : user_id.hashCode();
	}

	@Override
	public String toString() {
		return "FriendCirclePraise{user_id=" + user_id + ", name=" + name + "}";
	}
}
