/*
 * Configures chat module type 2, "vflink", which carries voice clips. The download URL travels in
 * the packet body and the frame count in the "size" property. The class installs the incoming and
 * outgoing voice view providers, and its click handler toggles playback through the shared
 * VoicePlayer. Uploads use a FileUploader with file key "voice", and each getter returns the class
 * itself wherever a handler or formatter is needed.
 */
package com.garbenor.im.voice;

import android.content.Context;

import com.framework.core.ActivityPlugin;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ChatModuleInstaller.ChatModuleConfig;
import com.garbenor.im.MessageHandler;
import com.garbenor.im.recentchat.ContentFormatter;
import com.garbenor.im.transfer.FileDownloader;
import com.garbenor.im.transfer.FileUploader;
import com.garbenor.im.transfer.VoicePlayer;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.MessageAdapter;
import com.garbenor.library.R;

import org.jivesoftware.smack.packet.Message;

public class VoiceMessageType extends ChatModuleConfig implements
		MessageHandler, ContentFormatter, ChatActivity.AdapterInitializer,ChatActivity.ActivityInitListener {

	public VoiceMessageType() {
		super(2);
		withName("vflink");
	}

	@Override
	public void onBuildPacket(Message ar, ChatMessage cm) {
		// The body holds the download URL, not display text. The frame count is sent as a decimal
		// string.
		ar.setBody(cm.getVoiceDownloadUrl());
		ar.setProperty("size", String.valueOf(cm.getVoiceFrameCount()));
	}

	@Override
	public void onParsePacket(ChatMessage cm, Message ar) {
		// Integer.parseInt throws NumberFormatException when "size" is missing or not numeric, so
		// parsing stops before the URL is set.
		cm.setVoiceFrameCount(Integer.parseInt((String) ar.getProperty("size")));
		// The URL is read from the message's content, not from a packet property.
		cm.setVoiceDownloadUrl(cm.getContent());
	}

	@Override
	public void initAdapter(MessageAdapter adapter) {
		adapter.addViewProvider(new VoiceMessageViewProvider(adapter
				.getContext()));
		adapter.addViewProvider(new SelfVoiceMessageViewProvider(adapter
				.getContext()));
	}

	@Override
	public String formatContent(Context context, ChatMessage cm) {
		return context.getString(R.string.voice);
	}

	@Override
	public void onActivityInit(ChatActivity activity) {
		activity.setSendHandler(type, new VoiceClickHandler());
	}

	public static class VoiceClickHandler implements ChatActivity.MessageClickHandler {

		@Override
		public void handle(ChatMessage cm, ChatActivity activity) {
			// The same tap stops a message that is playing and starts one that is not. The
			// providers check isPlaying on each bind to show the animation.
			if (VoicePlayer.getInstance().isPlaying(cm)) {
				VoicePlayer.getInstance().stop();
			} else {
				VoicePlayer.getInstance().play(cm);
			}
		}
	}

	@Override
	public MessageHandler createListener() {
		return this;
	}

	@Override
	public ActivityPlugin createChatProcessor(ChatActivity activity) {
		// Unlike the video type, no plugin is registered for the activity.
		return this;//不处理
	}

	@Override
	public FileDownloader getChatProvider() {
		return new FileDownloader();
	}

	@Override
	public FileUploader getDataProvider() {
		FileUploader uploader = new FileUploader();
		uploader.setFileKey("voice");
		return uploader;
	}

	@Override
	public ContentFormatter getRecentChatProvider() {
		return this;
	}

}
