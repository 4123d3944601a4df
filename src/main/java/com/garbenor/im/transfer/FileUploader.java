/*
 * Uploads a chat message's thumbnail and file through the event bus and tracks one upload per
 * message id. upload sends UPLOAD_CHAT_FILE with the message and this uploader, and keeps the
 * returned request in uploadTasks. The static UploadHandler finds the uploader in the request and
 * calls handleUploadResult. That method runs uploadFiles and, on success, marks the message
 * uploaded, saves it and sends UPLOAD_CHAT_FILE_SUCCESS. The keys come from getThumbKey and
 * getFileKey, which subclasses may vary per message. Instances are kept per session type in a
 * static registry.
 */
package com.garbenor.im.transfer;

import android.text.TextUtils;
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

public class FileUploader {
	
	public static void register(int sessionType,FileUploader fileUploader){
		if(fileUploader != null){
			instances.put(sessionType, fileUploader);
		}
	}
	
	public static FileUploader getInstance(int sessionType){
		return instances.get(sessionType);
	}
	
	protected String fileKey;
	/**
	 * No method in this class assigns thumbKey, so it stays null unless a subclass sets it or
	 * overrides getThumbKey. An empty key makes uploadFiles skip the thumbnail.
	 */
	protected String thumbKey;
	protected Map<String,UploadTask> uploadTasks = new ConcurrentHashMap<String, FileUploader.UploadTask>();
	
	/**
	 * This is initialised in its declaration, which runs before the static block below uses it,
	 * because static initialisers run in textual order.
	 */
	protected static EventManager eventBus = EventManager.getInstance();
	
	private static SparseArray<FileUploader> instances;
	
	static{
		eventBus.registerEventRunner(EventCodes.UPLOAD_CHAT_FILE, new UploadHandler());
		instances = new SparseArray<FileUploader>();
	}
	
	public void setFileKey(String fileKey){
		this.fileKey = fileKey;
	}
	
	public void upload(ChatMessage chatMessage){
		// A second upload for a message whose request is still running is ignored.
		if(isUploading(chatMessage) == false){
			UploadTask uploadTask = new UploadTask(chatMessage, eventBus.sendEvent(EventCodes.UPLOAD_CHAT_FILE, chatMessage,this));
			uploadTasks.put(chatMessage.getId(), uploadTask);
		}
	}
	
	public int getProgress(ChatMessage chatMessage){
		UploadTask uploadTask = uploadTasks.get(chatMessage.getId());
		if(uploadTask != null){
			return uploadTask.request.getProgress();
		}
		return -1;
	}
	
	public void cancel(ChatMessage chatMessage){
		UploadTask uploadTask = uploadTasks.get(chatMessage.getId());
		if(uploadTask != null){
			eventBus.cancelEvent(uploadTask.request);
		}
	}
	
	public boolean isUploading(ChatMessage chatMessage){
		UploadTask uploadTask = uploadTasks.get(chatMessage.getId());
		return uploadTask != null && eventBus.isEventRunning(uploadTask.request);
	}
	
	public String getFileKey(ChatMessage chatMessage){
		return fileKey;
	}
	
	public String getThumbKey(ChatMessage chatMessage){
		return thumbKey;
	}
	
	protected static class UploadHandler extends HttpRunner{
		@Override
		public void onEventRun(Request request) {
			FileUploader fileUploader = request.findParam(FileUploader.class);
			fileUploader.handleUploadResult(request);
		}
		
	}
	
	protected void handleUploadResult(Request request){
		ChatMessage message = (ChatMessage) request.getParam(0);
		// If no task is stored for the message, nothing is uploaded for this request.
		UploadTask task = uploadTasks.get(message.getId());
		if(task != null){
			try{
				if(uploadFiles(request,message,task)){
					// A request already flagged finished skips the success marking, even when
					// uploadFiles returned true.
					if(task.request.isFinished() == false){
						message.setUploadSuccess(true);
						message.updateDB();
						// Success is reported the same way uploadFiles reads HTTP_UPLOAD, where a
						// success flag counts as a completed upload.
						request.setSuccess(true);
						eventBus.sendEvent(EventCodes.UPLOAD_CHAT_FILE_SUCCESS, message);
					}
				}
			}finally{
				// Runs even if uploadFiles throws, so the message can be uploaded again later.
				uploadTasks.remove(message.getId());
			}
		}
	}
	
	/**
	 * Returns true only when the file itself went up and its URL was set. With an empty thumb key,
	 * only the file is uploaded. With a thumb key, the thumbnail goes first and the file follows
	 * only if that succeeds. Example: if the thumbnail upload fails, the result is false and the
	 * file is never tried. If the thumbnail succeeds but the file key is empty, the thumb URL is
	 * set but the result is still false.
	 */
	protected boolean uploadFiles(Request request,ChatMessage msg,UploadTask task){
		boolean result = false;
		String thumbKeyString = getThumbKey(msg);
		RequestCallback callback = new RequestCallback(request);
		if(TextUtils.isEmpty(thumbKeyString)){
			String fileKeyString = getFileKey(msg);
			if(TextUtils.isEmpty(fileKeyString) == false){
				Request upfileRequest = eventBus.runEvent(EventCodes.HTTP_UPLOAD, 
						callback, new RequestProgressBinder(request), fileKeyString,msg.getFilePath());
				if(upfileRequest.isSuccess()){
					// The first result of the HTTP_UPLOAD request is taken as the URL of the
					// uploaded file.
					msg.setUrl((String)upfileRequest.getResult(0));
					result = true;
				}
			}
		}else{
			Request uploadRequest = eventBus.runEvent(EventCodes.HTTP_UPLOAD, 
					callback, new RequestProgressBinder(request), thumbKeyString,msg.getThumbFilePath());
			if(uploadRequest.isSuccess()){
				msg.setThumbUrl((String)uploadRequest.getResult(0));
				String fileKeyString = getFileKey(msg);
				if(TextUtils.isEmpty(fileKeyString) == false){
					Request upfileRequest = eventBus.runEvent(EventCodes.HTTP_UPLOAD, 
							callback, new RequestProgressBinder(request), fileKeyString,msg.getFilePath());
					if(upfileRequest.isSuccess()){
						msg.setUrl((String)upfileRequest.getResult(0));
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Pairs a message with the request returned by sendEvent. Only request is read by this class.
	 */
	public class UploadTask{
		public ChatMessage message;
		public Request request;
		
		public UploadTask(ChatMessage msg,Request request) {
			super();
			this.message = msg;
			this.request = request;
		}
		
	}
}
