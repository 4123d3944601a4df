package com.garbenor.core.http;

import com.framework.core.RequestException;

/**
 * Any failure of an HTTP runner; the message is fit to show to the user.
 */
public class HttpException extends RequestException {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(int code, String message) {
		super(code, message);
	}
}
