package com.garbenor.core.http;

/**
 * A reply came back but can not be used (not a JSON object).
 */
public class HttpResponseException extends HttpException {

	private static final long serialVersionUID = 1L;

	public HttpResponseException(String message) {
		super(message);
	}

	public HttpResponseException(int code, String message) {
		super(code, message);
	}
}
