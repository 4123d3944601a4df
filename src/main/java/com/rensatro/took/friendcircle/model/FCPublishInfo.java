/*
 * Carries the fields of a post being published; AddShare reads each public field into its form
 * parameters, and TYPE_NORMAL is one value for type.
 */
package com.rensatro.took.friendcircle.model;

import com.rensatro.took.model.UserInfo;

import java.io.Serializable;
import java.util.List;

public class FCPublishInfo implements Serializable {
	
	public static final String TYPE_NORMAL = "1";
	
	private static final long serialVersionUID = 5989262701913144483L;
	
	public String isPublic;
	
	public String type;
	
	public String content;

	public List<UserInfo> contacts;

	public List<FriendCirclePhoto> photos;

	public String city;
	
	public FCShareData data;

}
