/*
 * Describes shared content as a type code, an image URL, text and an optional extention string.
 * The type codes are strings, and TYPE_NORMAL here is "0", unlike FCPublishInfo.TYPE_NORMAL, which
 * is "1". The three-argument constructor leaves extention null.
 */
package com.rensatro.took.friendcircle.model;

import java.io.Serializable;

public class FCShareInfo implements Serializable {

	private static final long serialVersionUID = -1530968737362128091L;
	
	/**
	 * 网址
	 */
	public static final String TYPE_WEBURL = "1";
	/**
	 * 抽奖
	 */
	public static final String TYPE_LOTTERY = "2";
	/**
	 * 商家券
	 */
	public static final String TYPE_MerchantUrl = "3";
	/**
	 * 普通券
	 */
	public static final String TYPE_COUPON_URL = "4";
	/**
	 * 普通文字
	 */
	public static final String TYPE_NORMAL = "0";

	public String type;
	public String imgUrl;
	public String text;
	// 用于跳转需要，或者其他信息
	public String extention;

	public FCShareInfo(String type,String pic, String text, String extention) {
		this.type = type;
		this.imgUrl = pic;
		this.text = text;
		this.extention = extention;
	}

	public FCShareInfo(String shareType,String pic, String text) {
		this.type = shareType;
		this.imgUrl = pic;
		this.text = text;
	}

	public FCShareInfo() {
		super();
	}

	public static Class<?> getJumpActivityClass(String status) {
		return null;
	}
}
