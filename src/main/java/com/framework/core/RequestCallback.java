/*
 * Registers itself as the listener of the given request and, on finish, cancels through
 * EventManager the request stored by setRequest rather than the argument.
 */
package com.framework.core;

public final class RequestCallback implements RequestListener{

	private Request request;
	
	public RequestCallback(Request request) {
		request.setListener(this);
	}
	
	void setRequest(Request request) {
		this.request = request;
	}

	@Override
	public void onRequestFinished(Request request) {
		EventManager.getInstance().cancelEvent(this.request);
	}

}
