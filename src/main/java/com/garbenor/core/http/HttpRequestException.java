package com.garbenor.core.http;

/**
 * The request could not be sent or no reply was read (network failure).
 */
public class HttpRequestException extends HttpException {

	private static final long serialVersionUID = 1L;

	public HttpRequestException(String message) {
		super(message);
	}
}
