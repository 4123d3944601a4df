package com.framework.core;

/**
 * Someone shown in lists and chats: an id with a display name and a picture URL.
 */
public class Person extends IdentifiedObject {

	private static final long serialVersionUID = 1L;

	protected String mName;
	protected String mPicUrl;

	public Person(String id) {
		super(id);
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getPicUrl() {
		return mPicUrl;
	}
}
