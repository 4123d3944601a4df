/*
 * Holds a user from a refuse-to-see list as a Person with a thumbnail. Its JSON constructor uses
 * optString without a fallback, so a missing user_id, name or pic becomes an empty string, not
 * null as in the host classes.
 */
package com.rensatro.took.friendcircle.model;

import com.framework.core.Person;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * <br>
 * 类描述:拒绝看我的 不看你的 列表用户信息<br>
 * 功能详细描述:<br>
 * 方便显示，包含头像，名字属性
 */
public class RefuseMyFCUser extends Person {

	private static final long serialVersionUID = 1L;
	/**
	 * 缩略图
	 */
	private String thumb_pic;

	public RefuseMyFCUser(String userId) {
		super(userId);
	}

	public RefuseMyFCUser(JSONObject jo) {

		super(jo.optString("user_id"));
		setName(jo.optString("name"));
		mPicUrl = jo.optString("pic");
		JsonParseUtils.fillFields(jo, this);
	}

	public String getThumb_pic() {
		return thumb_pic;
	}

	public void setThumb_pic(String thumb_pic) {
		this.thumb_pic = thumb_pic;
	}

}
