/*
 * Uploads a video chat message's file and thumbnail through the event bus. upload posts an
 * uploadVideoMessage event and stores an UploadTask under the message id. The UploadResultHandler
 * registered in the static block runs that event and calls handleUploadResult. That method runs
 * uploadFiles and, on success, marks the message uploaded, saves it and broadcasts
 * UPLOAD_CHAT_FILE_SUCCESS. The uploadTasks map is shared with getProgress and loses the entry
 * once handling ends.
 */
package com.rensatro.took.im;

import android.text.TextUtils;

import com.rensatro.took.EventIds;
import com.framework.core.EventCodes;
import com.framework.core.Request;
import com.framework.core.RequestCallback;
import com.framework.core.RequestProgressBinder;
import com.garbenor.core.http.HttpRunner;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.transfer.FileUploader;

public class VideoMessageUploader extends FileUploader{
	
	static{
		eventBus.registerEventRunner(EventIds.uploadVideoMessage, new UploadResultHandler());
	}

	@Override
	public void upload(ChatMessage message) {
		// Skips a message that isUploading reports as running, so a repeat call does not start a
		// second task.
		if(!this.isUploading(message)){
			UploadTask task = new UploadTask(message, eventBus.sendEvent(EventIds.uploadVideoMessage,message,this));
			uploadTasks.put(message.getId(), task);
		}
	}
	
	@Override
	protected void handleUploadResult(Request request) {
		ChatMessage message = (ChatMessage)request.getParam(0);
		UploadTask task = uploadTasks.get(message.getId());
		if(task != null){
			try{
				// The isFinished check below reads the task fetched before uploadFiles, not the
				// one uploadFiles stores.
				if(uploadFiles(request, message, task)){
					if(!task.request.isFinished()){
						message.setUploadSuccess(true);
						message.updateDB();
						
						eventBus.sendEvent(EventCodes.UPLOAD_CHAT_FILE_SUCCESS, message);
					}
				}
			}finally{
				// Runs even when uploading throws, so getProgress falls back to 0 afterwards.
				uploadTasks.remove(message.getId());
			}
		}
	}

	// Uploads the video and its thumbnail; only counts as done when both uploads succeed
	@Override
	protected boolean uploadFiles(Request request, ChatMessage message,
			UploadTask task) {
		String thumbKey = getThumbKey(message);
		RequestCallback videoCallback = new RequestCallback(request);
		// Both uploads run only when getThumbKey gives an empty key; otherwise false is returned
		// with nothing uploaded.
		if(TextUtils.isEmpty(thumbKey)){
			Request videoRequest = eventBus.runEvent(EventIds.UPLOAD_VIDEO,videoCallback, 
					new RequestProgressBinder(request), "video",message.getFilePath());
			// Replaces the stored task so getProgress follows the video upload.
			task = new UploadTask(message, videoRequest);
			uploadTasks.put(message.getId(), task);
			
			Request imageRequest = eventBus.runEvent(EventIds.UPLOAD_VIDEO,videoCallback, 
					new RequestProgressBinder(request), "thumbnail",message.getThumbFilePath());
			// Both must succeed; result 0 of each is saved on the message as its URL.
			if(videoRequest.isSuccess() && imageRequest.isSuccess()){
				request.setSuccess(true);
				
				message.setUrl((String)videoRequest.getResult(0));
				message.setVideoThumbDownloadUrl((String)imageRequest.getResult(0));
				return true;
			}
			
		}
		return false;
	}

	
	@Override
	public int getProgress(ChatMessage message) {
		UploadTask task = uploadTasks.get(message.getId());
		return task != null ? task.request.getProgress() : 0;
	}

	protected static class UploadResultHandler extends HttpRunner{

		@Override
		public void onEventRun(Request request) {
			// The uploader is the third argument given to sendEvent in upload.
			VideoMessageUploader manager = request.findParam(VideoMessageUploader.class);
			request.setProgress(0);
			manager.handleUploadResult(request);
		}
		
	}
}
