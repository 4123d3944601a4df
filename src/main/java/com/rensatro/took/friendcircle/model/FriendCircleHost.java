/*
 * Holds the feed owner's profile as a Person with cover, sign, newmsg and upic fields;
 * FriendCircleList builds it from the first page's response.
 */
package com.rensatro.took.friendcircle.model;

import com.framework.core.Person;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class FriendCircleHost extends Person {

	private static final long serialVersionUID = 1L;
	private String cover;
	private String sign;
	private int newmsg;
	private String upic;

	public FriendCircleHost(String userId) {
		super(userId);
	}

	public FriendCircleHost(JSONObject jo) {
		// optString with a null fallback makes a missing user_id, name or pic null rather than
		// empty. Name and pic go into the Person fields before fillFields runs.
		super(jo.optString("user_id", null));
		setName(jo.optString("name", null));
		mPicUrl = jo.optString("pic", null);
		JsonParseUtils.fillFields(jo, this);
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getNewmsg() {
		return newmsg;
	}

	public void setNewmsg(int newmsg) {
		this.newmsg = newmsg;
	}

	public String getUpic() {
		return upic;
	}

	public void setUpic(String upic) {
		this.upic = upic;
	}

}
