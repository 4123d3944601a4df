package com.framework.core;

/**
 * Forwards progress from each request it is registered on to the request given at construction,
 * via setProgress.
 */
public class RequestProgressBinder implements ProgressListener {

		private Request request;
		
		public RequestProgressBinder(Request rq) {
			request = rq;
		}
		
		public void register(Request rq) {
			rq.addProgressListener(this);
		}
		
		@Override
		public void onProgress(Request rq, int progress) {
			request.setProgress(progress);
		}
		
}
