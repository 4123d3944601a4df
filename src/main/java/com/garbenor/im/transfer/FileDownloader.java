/*
 * Tracks downloads of chat-message files and thumbnails by message id, and runs each one through
 * the event bus under DOWNLOAD_CHAT_FILE. enqueue sends that event with the message, the thumb
 * flag and this downloader, then stores the returned request in fileTasks or thumbTasks. The
 * static DownloadHandler reads those parameters back, runs HTTP_DOWNLOAD into the message's path
 * and removes the task. The status, progress and cancel calls look up the stored request by
 * message id. Instances are kept per session type in a static registry that register fills.
 */
package com.garbenor.im.transfer;

import android.util.SparseArray;

import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.framework.core.RequestCallback;
import com.framework.core.RequestProgressBinder;
import com.garbenor.core.http.HttpRunner;
import com.garbenor.im.ChatMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloader {
	
	public static void register(int sessionType,FileDownloader fileDownloader){
		if(fileDownloader != null){
			// A later registration for the same session type replaces the earlier one. A null
			// downloader is ignored, so the previous entry stays.
			instances.put(sessionType, fileDownloader);
		}
	}
	
	public static FileDownloader getInstance(int sessionType){
		// Returns null when no downloader was registered for this session type, because
		// SparseArray.get gives null for a missing key.
		return instances.get(sessionType);
	}
	
	/**
	 * Keyed by message id. An entry exists from enqueue until the finally block of DownloadHandler
	 * removes it.
	 */
	protected Map<String,DownloadTask> fileTasks = new ConcurrentHashMap<String, FileDownloader.DownloadTask>();
	protected Map<String,DownloadTask> thumbTasks = new ConcurrentHashMap<String, FileDownloader.DownloadTask>();
	
	protected static EventManager eventBus;
	
	private static SparseArray<FileDownloader> instances;
	
	static{
		// The handler is registered once when the class loads, before any instance exists. Every
		// downloader shares it and is found again through the request parameters.
		EventManager.getInstance().registerEventRunner(EventCodes.DOWNLOAD_CHAT_FILE, new DownloadHandler());
		instances = new SparseArray<FileDownloader>();
		eventBus = EventManager.getInstance();
	}
	
	
	/**
	 * Hook for subclasses: returning true skips the built-in HTTP download, which leaves the
	 * request's success flag to the override. The task is still removed afterwards.
	 */
	protected boolean interceptDownload(Request request,ChatMessage message,boolean thumb){
		return false;
	}
	
	public void download(ChatMessage chatMessage){
		enqueue(chatMessage,false);
	}
	
	/**
	 * A message whose stored request is still running is not enqueued twice. A finished or missing
	 * task lets a new task replace it.
	 */
	public void enqueue(ChatMessage chatMessage,boolean thumb){
		if(thumb){
			// Thumbnail downloads do nothing here because isEnabled returns false. A subclass must
			// override isEnabled to turn them on.
			if(isEnabled() == false){
				return;
			}
			if(isThumbDownloading(chatMessage) == false){
				// The parameter order matters: DownloadHandler reads param 0 as the message and
				// param 1 as the thumb flag, and finds this downloader by class.
				DownloadTask task = new DownloadTask(chatMessage, thumb, eventBus.sendEvent(EventCodes.DOWNLOAD_CHAT_FILE, chatMessage,thumb,this));
				this.thumbTasks.put(chatMessage.getId(), task);
			}
		}else{
			if(isFileDownloading(chatMessage) == false){
				DownloadTask task = new DownloadTask(chatMessage, thumb, eventBus.sendEvent(EventCodes.DOWNLOAD_CHAT_FILE, chatMessage,thumb,this));
				this.fileTasks.put(chatMessage.getId(), task);
			}
		}	
	}
	
	public boolean isEnabled(){
		return false;
	}
	
	public void cancel(ChatMessage chatMessage,boolean thumb){
		if(thumb){
			DownloadTask task = thumbTasks.get(chatMessage.getId());
			if(task != null){
				// This only asks the event bus to cancel. The task entry stays until the handler's
				// finally block removes it.
				eventBus.cancelEvent(task.request);
			}
		}else{
			DownloadTask task = fileTasks.get(chatMessage.getId());
			if(task != null){
				eventBus.cancelEvent(task.request);
			}
		}
	}
	
	public boolean isThumbDownloading(ChatMessage chatMessage){
		DownloadTask task = thumbTasks.get(chatMessage.getId());
		// A task still in the map whose request is no longer running counts as not downloading.
		return task != null && eventBus.isEventRunning(task.request);
	}
	
	public boolean isFileDownloading(ChatMessage chatMessage){
		DownloadTask task = fileTasks.get(chatMessage.getId());
		return task != null && eventBus.isEventRunning(task.request);
	}
	
	public int getThumbProgress(ChatMessage chatMessage){
		DownloadTask task = thumbTasks.get(chatMessage.getId());
		if(task != null){
			return task.request.getProgress();
		}
		// -1 means no task is tracked, either because none was enqueued or because it was removed
		// after its run.
		return -1;
	}
	
	public int getFileProgress(ChatMessage chatMessage){
		DownloadTask task = fileTasks.get(chatMessage.getId());
		if(task != null){
			return task.request.getProgress();
		}
		return -1;
	}
	
	protected static class DownloadHandler extends HttpRunner{
		@Override
		public void onEventRun(Request request) {
			ChatMessage message = (ChatMessage) request.getParam(0);
			boolean thumb = (Boolean) request.getParam(1);
			FileDownloader fileDownloader = request.findParam(FileDownloader.class);
			try{
				// The HTTP run gets a callback and a progress binder built on the outer request,
				// which is the request that the task stores and getFileProgress reads.
				RequestCallback callback = new RequestCallback(request);
				if(fileDownloader.interceptDownload(request, message, thumb) == false){
					if(thumb){
						// The outer request takes the success flag of the HTTP_DOWNLOAD run,
						// which is what DOWNLOAD_CHAT_FILE listeners read.
						request.setSuccess(eventBus.runEvent(EventCodes.HTTP_DOWNLOAD, callback,new RequestProgressBinder(request),message.getThumbUrl(),message.getThumbFilePath()).isSuccess());
					}else{
						request.setSuccess(eventBus.runEvent(EventCodes.HTTP_DOWNLOAD, callback,new RequestProgressBinder(request),message.getUrl(),message.getFilePath()).isSuccess());
					}
				}
				
			}finally{
				// The task is removed whether the download succeeded, failed, was intercepted or
				// threw, so a later enqueue can start again.
				if(thumb){
					fileDownloader.thumbTasks.remove(message.getId());
				}else{
					fileDownloader.fileTasks.remove(message.getId());
				}
			}
			// Reached only when nothing was thrown. The message is marked downloaded and saved
			// when the download succeeded and the request is not flagged finished.
			if(request.isFinished() == false && request.isSuccess()){
				message.setDownloaded();
				message.updateDB();
			}
		}
		
	}
	
	/**
	 * Holds the request returned by sendEvent. Only request is read by this class.
	 */
	protected class DownloadTask{
		public ChatMessage message;
		public boolean thumb;
		public Request request;
		protected DownloadTask(ChatMessage msg,boolean thumb,Request request) {
			super();
			this.message = msg;
			this.thumb = thumb;
			this.request = request;
		}
		
	}
}
