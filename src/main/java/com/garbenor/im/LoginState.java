/*
 * Mutable holder that IM_QUERY_LOGIN_STATE handlers fill in; every field starts as false.
 */
package com.garbenor.im;

public class LoginState {

	public boolean fromLogout;
	public boolean enabled;
	public boolean ready;
}
