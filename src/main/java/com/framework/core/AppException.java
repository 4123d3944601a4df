package com.framework.core;

/** An error of the app's own rules, carrying a message fit to show and an optional code. */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code;

	public AppException(String message) {
		super(message);
	}

	public AppException(int code, String message) {
		super(message);
		this.code = code;
	}

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}

	public int getCode() {
		return code;
	}
}
