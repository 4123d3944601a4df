/*
 * Configures chat module type 4, "videolink", which carries video links. The class acts as its own
 * packet handler, recent-chat formatter, adapter initializer and activity listener, so each getter
 * returns this. It writes and reads the video URL and duration as packet properties, and installs
 * the incoming and outgoing view providers. It sets a click handler that plays or downloads the
 * video and registers a VideoLinkLauncher on code 15002.
 */
package com.garbenor.im.video;

import android.content.Context;

import com.framework.core.ActivityPlugin;
import com.garbenor.utils.CommonUtils;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ChatModuleInstaller.ChatModuleConfig;
import com.garbenor.im.MessageHandler;
import com.garbenor.im.recentchat.ContentFormatter;
import com.garbenor.im.transfer.FileDownloader;
import com.garbenor.im.transfer.FileUploader;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.ChatConfig;
import com.garbenor.im.ui.MessageAdapter;
import com.garbenor.library.R;

import org.jivesoftware.smack.packet.Message;

public class VideoMessageType extends ChatModuleConfig implements MessageHandler,ContentFormatter,ChatActivity.AdapterInitializer,ChatActivity.ActivityInitListener{
	
	/**
	 * Passed as the launcher's mode in createChatProcessor. It stays 0 unless setPriority runs
	 * before that call.
	 */
	protected int priority;

	public VideoMessageType() {
		super(4);
		withName("videolink");
		
		ChatConfig.register(type);
	}
	
	public VideoMessageType setPriority(int priority){
		this.priority = priority;
		return this;
	}
	
	@Override
	public void onBuildPacket(Message ar, ChatMessage cm) {
		// "size" and "length" both carry the duration in seconds. onParsePacket reads back only
		// "length" and "originurl", so "displayname" never reaches the receiving ChatMessage.
		ar.setProperty("size", String.valueOf(cm.getVideoSeconds()));
		ar.setProperty("length", String.valueOf(cm.getVideoSeconds()));
		ar.setProperty("originurl", cm.getVideoDownloadUrl());
		ar.setProperty("displayname", cm.getDisplayName());
	}
	
	@Override
	public void onParsePacket(ChatMessage cm, Message ar) {
		cm.setVideoDownloadUrl((String) ar.getProperty("originurl"));
		cm.setVideoSeconds(CommonUtils.parseInt((String) ar.getProperty("length")));
	}

	@Override
	public void initAdapter(MessageAdapter adapter) {
		// The two providers accept opposite isFromSelf values for type 4, so each message matches
		// exactly one of them.
		adapter.addViewProvider(new VideoMessageViewProvider());
		adapter.addViewProvider(new SelfVideoMessageViewProvider());
	}

	@Override
	public String formatContent(Context context, ChatMessage cm) {
		return context.getString(R.string.video);
	}

	@Override
	public void onActivityInit(ChatActivity activity) {
		activity.setSendHandler(type, new VideoClickHandler());
	}

	public static class VideoClickHandler implements ChatActivity.MessageClickHandler{
		
		@Override
		public void handle(ChatMessage cm,ChatActivity activity) {
			// A tap during a download does nothing. A local file plays. Otherwise a download is
			// queued on the type 4 downloader, and the view shows its progress as the message
			// moves to downloading.
			if(cm.isDownloading()){
			}else if(cm.isFileExists()){
				activity.playVideo(cm);
			}else{
				FileDownloader.getInstance(4).enqueue(cm, false);
			}
		}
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
		return new VideoPolicy();
	}

	@Override
	public FileUploader getDataProvider() {
		return new FileUploader();
	}
	
	@Override
	public ActivityPlugin createChatProcessor(ChatActivity activity) {
		// The launcher uses request code 15002, the same code VideoChatItem uses for
		// setMediaLoader and launchPicker, so the picked result reaches that item.
		activity.registerPlugin(new VideoLinkLauncher(15002).setTitle(activity.getString(R.string.video)).setMode(priority));
		return this;
	}
}
