package com.garbenor.im;

import java.io.Serializable;

/**
 * What IMSystem logs in with: the IM account and password (the server comes from settings, see IMSystem).
 */
public class IMLoginInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String user;
	private final String password;

	public IMLoginInfo(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

}
