package com.garbenor.core.http;

/**
 * The server answered with an error: an HTTP status other than 200, or an error reply.
 */
public class HttpErrorException extends HttpResponseException {

	private static final long serialVersionUID = 1L;

	public HttpErrorException(int code, String message) {
		super(code, message);
	}
}
