package com.framework.core;

/** A request that ran but did not succeed; its message is shown to the user. */
public class RequestException extends AppException {

	private static final long serialVersionUID = 1L;

	public RequestException(String message) {
		super(message);
	}

	public RequestException(int code, String message) {
		super(code, message);
	}

	public RequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
