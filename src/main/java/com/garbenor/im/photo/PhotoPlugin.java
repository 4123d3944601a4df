/*
 * Registers message type 3 under the name pflink and adds it to the chat's photo types. Supplies
 * the packet properties, the recent-chat label, a download policy, an uploader and two view
 * providers. When the chat activity starts, it also installs one object that serves as both click
 * handler and media loader. Sent packets carry the display name, local file size and original
 * download URL; received packets keep only that URL.
 */
package com.garbenor.im.photo;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.framework.core.ActivityPlugin;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ChatModuleInstaller;
import com.garbenor.im.MessageHandler;
import com.garbenor.im.recentchat.ContentFormatter;
import com.garbenor.im.transfer.FileDownloader;
import com.garbenor.im.transfer.FileUploader;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.ChatConfig;
import com.garbenor.im.ui.MessageAdapter;
import com.garbenor.library.R;
import com.garbenor.utils.FileHelper;

import java.io.File;

import org.jivesoftware.smack.packet.Message;

public class PhotoPlugin extends ChatModuleInstaller.ChatModuleConfig implements MessageHandler,ContentFormatter,ChatActivity.AdapterInitializer,ChatActivity.ActivityInitListener{
	
	public PhotoPlugin(){
		super(3);
		withName("pflink");
		
		ChatConfig.addPhotoType(type);
	}
	
	/**
	 * A single instance serves as both the click handler and the media loader for type 3.
	 */
	public static class PhotoClickHandler implements ChatActivity.MediaLoader,ChatActivity.MessageClickHandler{

		@Override
		public void handle(ChatMessage binderObject, ChatActivity activity) {
			if(binderObject.isFromSelf()){
				activity.viewPhotos(binderObject);
			}else{
				// inJustDecodeBounds reads only the image size without allocating pixels; a zero
				// width or height sends the thumbnail to be deleted and downloaded again.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(binderObject.getThumbFilePath(), options);
				if(options.outWidth != 0 && options.outHeight != 0){
					activity.viewPhotos(binderObject);
				}else{
					// The thumbnail can't be decoded: drop it and download it again
					FileHelper.deleteFile(binderObject.getThumbFilePath());
					FileDownloader.getInstance(3).enqueue(binderObject, true);
				}
			}
		}
		
		@Override
		public boolean load(ChatMessage binderObject) {
			if(binderObject.isFromSelf()){
				return binderObject.isFileExists() || binderObject.isThumbFileExists();
			}else{
				return binderObject.isThumbFileExists();
			}
		}
	}

	@Override
	public void onBuildPacket(Message pObj, ChatMessage pBuddyChat) {
		pObj.setProperty("displayname", pBuddyChat.getDisplayName());
		// size is the local file's byte length; File.length returns 0 when the file does not
		// exist.
		File file = new File(pBuddyChat.getFilePath());
		pObj.setProperty("size", String.valueOf(file.length()));
		pObj.setProperty("originurl", pBuddyChat.getPhotoDownloadUrl());
	}

	@Override
	public void onParsePacket(ChatMessage pBuddyChat, Message pObj) {
		pBuddyChat.setPhotoDownloadUrl((String) pObj.getProperty("originurl"));
	}

	@Override
	public void initAdapter(MessageAdapter pPlugin) {
		pPlugin.addViewProvider(new PhotoViewProvider());
		pPlugin.addViewProvider(new SelfPhotoViewProvider());
	}

	@Override
	public MessageHandler createListener() {
		return this;
	}
	
	@Override
	public ContentFormatter getRecentChatProvider() {
		return this;
	}
	
	@Override
	public FileDownloader getChatProvider() {
		// Returns a new policy object on each call, unlike the handler getters, which return this.
		return new PhotoSendPolicy();
	}
	
	@Override
	public FileUploader getDataProvider() {
		FileUploader uploader = new PhotoUploadTask();
		uploader.setFileKey("images");
		return uploader;
	}


	@Override
	public ActivityPlugin createChatProcessor(ChatActivity pActivity) {
		return this;
	}

	@Override
	public String formatContent(Context context, ChatMessage message) {
		return context.getString(R.string.picture);
	}

	@Override
	public void onActivityInit(ChatActivity activity) {
		PhotoClickHandler handler = new PhotoClickHandler();
		activity.setSendHandler(type, handler);
		activity.setMediaLoader(type, handler);
		
	}
}
