/*
 * Holds the profile shown at the top of a user's homepage as a Person plus cover, sign and
 * is_friend; HomepageList builds it from the first page's response.
 */
package com.rensatro.took.friendcircle.model;

import com.framework.core.Person;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * <br>
 * 类描述:朋友圈主页 主人信息<br>
 * 功能详细描述:<br>
 * 
 */
public class HomepageHost extends Person {

	private static final long serialVersionUID = 1L;
	/** cover : 封面 */
	private String cover;
	/** sign : 签名 */
	private String sign;
	/** is_friend : 是否是好友 */
	private boolean is_friend;

	public HomepageHost(String userId) {
		super(userId);
	}

	public HomepageHost(JSONObject jo) {

		// optString with a null fallback turns a missing user_id, name or pic into null; name and
		// pic are set on the Person before fillFields runs.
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

	public boolean isIs_friend() {
		return is_friend;
	}

	public void setIs_friend(boolean is_friend) {
		this.is_friend = is_friend;
	}

}
