/*
 * Uploads a photo message's local file through the event bus and records the two returned URLs on
 * the message.
 */
package com.garbenor.im.photo;

import android.text.TextUtils;

import com.framework.core.EventCodes;
import com.framework.core.Request;
import com.framework.core.RequestCallback;
import com.framework.core.RequestProgressBinder;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.transfer.FileUploader;

public class PhotoUploadTask extends FileUploader{
	
	@Override
	protected boolean uploadFiles(Request request, ChatMessage buddychat, UploadTask task) {
		boolean uploadFlag = false;

		String key = getFileKey(buddychat);

		// A null or empty key skips the upload and returns false.
		if (!TextUtils.isEmpty(key)) {
			RequestCallback requestCallback = new RequestCallback(request);
			request = eventBus.runEvent(EventCodes.UPLOAD_CHAT_PHOTO, requestCallback, new RequestProgressBinder(request), key, buddychat.getFilePath());
			if (request.isSuccess()) {
				// Result 0 becomes the message URL and result 1 the thumbnail URL; the flag turns
				// true only after both are stored.
				buddychat.setUrl((String) request.getResult(0));
				buddychat.setThumbUrl((String) request.getResult(1));
				uploadFlag = true;
			}
		}

		return uploadFlag;
		
	}
	
	
}
