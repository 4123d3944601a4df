/*
 * Wires one chat message type into the app from a single config object. The constructor registers
 * the config's formatter, downloader and uploader under config.type, adds the installer as an
 * app-wide activity plugin, and gives IMManager the type's display text and packet handler. Later,
 * each time an activity's content view is set, it asks the config for a chat processor and
 * attaches it to that activity. The config must have its type and, if wanted, its name set before
 * it is passed in, because everything is read once in the constructor.
 */
package com.garbenor.im;

import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.BasePlugin;
import com.garbenor.im.recentchat.ContentFormatter;
import com.garbenor.im.recentchat.RecentChatHelper;
import com.garbenor.im.transfer.FileDownloader;
import com.garbenor.im.transfer.FileUploader;
import com.framework.core.ActivityPlugin;
import com.garbenor.im.ui.ChatActivity;

public class ChatModuleInstaller implements ActivityPlugin{

	private ChatModuleConfig installer;
	public ChatModuleInstaller(ChatModuleConfig config){
		installer = config;
		
		final int type = config.type;
		// Every registration here is keyed by the same config.type, so two configs with one type
		// would meet under one key in each registry.
		RecentChatHelper.registerFormatter(type, config.getRecentChatProvider());
		FileDownloader.register(type, config.getChatProvider());
		FileUploader.register(type, config.getDataProvider());
		AppContext.addPlugin(this);
		
		// IMManager ignores an empty name, so a config built without withName registers no message
		// text; a null listener from createListener is likewise ignored.
		IMManager.getInstance().setMessageText(installer.type, installer.name);
		IMManager.getInstance().setMessageHandler(installer.type, installer.createListener());
	}
	
	@Override
	public void onContentViewSet(BaseActivity activity) {
		// The cast assumes the activity is a ChatActivity; any other activity type throws
		// ClassCastException here.
		ChatActivity chatActivity = (ChatActivity) activity;
		BasePlugin processor = installer.createChatProcessor(chatActivity);
		// A null processor from the config means this type adds nothing to the chat screen.
		if(processor != null){
			chatActivity.registerPlugin(processor);
		}
	}
	
	public static abstract class ChatModuleConfig implements ActivityPlugin{
		
		public String name;
		public int type;
		
		public ChatModuleConfig(int type){
			this.type = type;
		}
		
		public ChatModuleConfig withName(String name){
			this.name = name;
			return this;
		}
		
		/**
		 * The three provider getters return null unless a subclass overrides them, and that null
		 * is passed straight to the matching register call.
		 */
		public ContentFormatter getRecentChatProvider(){
			return null;
		}
		
		public FileDownloader getChatProvider(){
			return null;
		}
		
		public FileUploader getDataProvider(){
			return null;
		}
		
		public abstract BasePlugin createChatProcessor(ChatActivity chatActivity);
		public abstract MessageHandler createListener();
	}
}
