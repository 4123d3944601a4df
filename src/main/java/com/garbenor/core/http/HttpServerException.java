package com.garbenor.core.http;

/**
 * The server refused the request: reply {"ok":false,"code":..,"msg":..}.
 */
public class HttpServerException extends HttpErrorException {

	private static final long serialVersionUID = 1L;

	public HttpServerException(int code, String message) {
		super(code, message);
	}
}
