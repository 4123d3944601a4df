package com.garbenor.im.voice;

import android.content.Context;

import com.framework.core.ChatProcessor;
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

import org.a.a.c.e;

/**
 * Wires message type 2 ("vflink") into chat. The view providers accept only getType() == 2.
 */
public class VoiceMessageType extends ChatModuleConfig implements
		MessageHandler, ContentFormatter, ChatActivity.AdapterInitializer,ChatActivity.ActivityInitListener {

	public VoiceMessageType() {
		super(2);
		withName("vflink");
	}

	@Override
	public void onBuildPacket(e ar, ChatMessage cm, e.a field) {
		// onParsePacket takes the URL from the message content, not from a named key, so build and
		// parse must stay paired this way.
		field.a(cm.getVoiceDownloadUrl());
		field.a.a("size", String.valueOf(cm.getVoiceFrameCount()));
	}

	@Override
	public void onParsePacket(ChatMessage cm, e ar, e.a field) {
		// parseInt throws if "size" is missing or not a plain integer. The video type's
		// CommonUtils.toInt is not used here.
		cm.setVoiceFrameCount(Integer.parseInt(field.a.b("size")));
		cm.setVoiceDownloadUrl(cm.getContent());
	}

	@Override
	public void addMenuItems(MessageAdapter adapter) {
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
	public void setClickHandler(ChatActivity activity) {
		activity.setSendHandler(type, new VoiceClickHandler());
	}

	public static class VoiceClickHandler implements ChatActivity.MessageClickHandler {

		@Override
		public void handleClick(ChatMessage cm, ChatActivity activity) {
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
	public ChatProcessor createChatProcessor(ChatActivity activity) {
		return this;//不处理
	}

	@Override
	public FileDownloader getChatProvider() {
		// A plain FileDownloader, unlike the video type's VideoPolicy.
		return new FileDownloader();
	}

	@Override
	public FileUploader getDataProvider() {
		return new FileUploader();
	}

	@Override
	public ContentFormatter getRecentChatProvider() {
		return this;
	}

}
