/*
 * Holds one friend-circle notice built from server JSON: the id comes from the id key and every
 * other field from the key of its name through JsonParseUtils.fillFields; only getters exist, so
 * it stays as read.
 */
package com.rensatro.took.friendcircle.model;

import com.framework.core.IdentifiedObject;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * One friend-circle notice to the user: type 1 comment, 2 praise, 3 mention, 4 reward.
 */
public class FriendCircleMessage extends IdentifiedObject {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private String name;
	/**
	 * Kept as text: a numeric JSON value such as 2 becomes the string "2", so compare it with
	 * strings.
	 */
	private String type;
	private String info;
	/** seconds */
	private long time;
	private String share_id;
	private String share_pic;
	private String content;

	public FriendCircleMessage(JSONObject jo) {
		super(jo.optString("id", null));
		JsonParseUtils.fillFields(jo, this);
	}

	public String getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getInfo() {
		return info;
	}

	public long getTime() {
		return time;
	}

	public String getShare_id() {
		return share_id;
	}

	public String getShare_pic() {
		return share_pic;
	}

	public String getContent() {
		return content;
	}
}
