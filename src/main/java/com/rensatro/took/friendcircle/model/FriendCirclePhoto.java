/*
 * Holds one picture of a post as two strings, read from JSON by JsonParseUtils.fillFields and
 * written back to JSON by toJsonString.
 */
package com.rensatro.took.friendcircle.model;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One picture of a friend-circle post: the full picture and its thumbnail.
 */
public class FriendCirclePhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pic;
	private String thumb_pic;

	public FriendCirclePhoto() {
	}

	/**
	 * Keys pic and thumb_pic fill the fields of the same names; a missing key leaves its field
	 * null.
	 */
	public FriendCirclePhoto(JSONObject jo) {
		JsonParseUtils.fillFields(jo, this);
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getThumb_pic() {
		return thumb_pic;
	}

	public void setThumb_pic(String thumb_pic) {
		this.thumb_pic = thumb_pic;
	}

	/**
	 * The form the publish request sends: {"pic":...,"thumb_pic":...}.
	 */
	public String toJsonString() {
		JSONObject jo = new JSONObject();
		try {
			// A null field is left out of the object, since org.json drops a key that is put with
			// null.
			jo.put("pic", pic);
			jo.put("thumb_pic", thumb_pic);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
}
