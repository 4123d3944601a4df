/*
 * Downloads one voice file through the event system and reports the outcome to subclass callbacks.
 * The constructor registers this task, under a fresh event code, as listener, as progress listener
 * and, through its own runner, as handler. execute calls onStart and then sends that code with the
 * url and save path. The runner performs the HTTP download event and records whether it succeeded,
 * and the end callback then calls onSuccess or onFailure.
 */
package com.rensatro.took.activity.home;

import com.framework.core.EventBase;
import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.framework.core.ProgressListener;
import com.framework.core.Request;
import com.framework.core.RequestCallback;
import com.framework.core.RequestProgressBinder;
import com.garbenor.core.http.HttpRunner;

public abstract class VoiceDownloadTask implements EventBase.EventRunEndListener,ProgressListener{

	private int requestId = EventCodes.nextEventCode();
	private String url;
	private String savePath;
	
	public VoiceDownloadTask(String url,String savePath){
		this.url = url;
		this.savePath = savePath;
		EventManager.getInstance().addEventListener(requestId, this);
		EventManager.getInstance().registerEventRunner(requestId, new DownloadRequestHandler());
		EventManager.getInstance().addProgressListener(requestId, this);
	}
	/**
	 * 开始下载任务
	 */
	public void execute(){
		onStart();
		EventManager.getInstance().sendEvent(requestId, new Object[]{url,savePath});
	}
	
	@Override
	public void onEventRunEnd(Request request) {
		// Ends of other events are ignored; only this task's own code is handled.
		if (request.getNumericCode() == requestId) {
			if (request.isSuccess()) {
				onSuccess();
			}else{
				onFailure(request.getException());
			}
		}
	}
	
	@Override
	public void onProgress(Request request, int progress) {
		onProgress(progress);
	}

	/**
	 * These are package-private, so subclasses must live in this package.
	 */
	abstract void onStart();
	abstract void onProgress(int progress);
	abstract void onFailure(Exception e);
	abstract void onSuccess();
	
	
	private static class DownloadRequestHandler extends HttpRunner{

		@Override
		public void onEventRun(Request request) {

			String url = (String)request.getParam(0);
			String savePath = (String)request.getParam(1);
			//返回是否执行成功
			request.addResult(EventManager.getInstance().runEvent(EventCodes.HTTP_DOWNLOAD,
					new RequestCallback(request),new RequestProgressBinder(request), new Object[]{url,savePath}).isSuccess());
		}
	}
}
