/*
 * A Person whose JsonIdKey annotation lists user_id and xuid, with profile data in public fields.
 * getName prefers note_name and falls back to name. setName writes only name, and getPicUrl
 * returns thumb_pic rather than pic. The Role_Type_ and Sex_Type_ constants give the expected
 * values for role and sex.
 */
package com.rensatro.took.model;

import android.text.TextUtils;

import com.framework.core.Person;
import com.garbenor.utils.JsonClass;
import com.garbenor.utils.JsonIdKey;

import java.util.ArrayList;
import java.util.List;

@JsonIdKey(value = "user_id, xuid")
public class UserInfo extends Person {
	public static final int Role_Type_Normal = 0;
	public static final int Role_Type_GroupOwner = 1;
	public static final int Role_Type_Admin = 2;
	
	public static final int Sex_Type_Male = 1;
	public static final int Sex_Type_Female = 2;
	
	public UserInfo(String id) {
		super(id);
	}
	
	public String name;
	public String note_name;
	public String thumb_pic;
	public String pic;
	public String lev;
	public String phone;
	public String city;
	public String province;
	public String merchant_name;
	public String wid;
	public int role;
	public boolean black;
	public String access_token;
	
	public String shopUrl;
	
	public int card_times;
	
	@JsonClass(value=String.class)
	public List<String> pics = new ArrayList<String>();
	
	public int sex;//1为男，2为女
	
	public boolean go_card_bag;
	
	public String pass;
	
	public String cover;
	
	public String card_title;
	
	public int card_type;
	
	public String card_url;
	
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String getName() {
		// Given note_name "x" and name "y", this returns "x"; a null or empty note_name returns
		// "y".
		return TextUtils.isEmpty(note_name)?name:note_name;
	}
	
	@Override
	public String getPicUrl() {
		return thumb_pic;
	}
}
