/*
 * Holds the per-user IM database as a single instance created when the class loads. Its
 * constructor registers with EventManager the nine task objects that serve message and recent-chat
 * events. The SQLite file is named after the current IM user, and the helper defines no schema, so
 * each task creates its own table when it finds it missing.
 */
package com.garbenor.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.framework.core.AppContext;
import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.garbenor.core.database.DatabaseManager;
import com.garbenor.im.IMManager;

public class ImDatabaseManager extends DatabaseManager{
	
	/**
	 * Created eagerly, so the task registrations in the constructor happen once, when the class is
	 * first used.
	 */
	private static ImDatabaseManager instance = new ImDatabaseManager();
	
	public static ImDatabaseManager getInstance(){
		return instance;
	}
	
	private ImDatabaseManager(){
		EventManager eventMgr = EventManager.getInstance();
		// Each task instance is registered once and is reused for every dispatch of its event
		// code.
		eventMgr.registerEventRunner(EventCodes.MESSAGE_SAVE, new MessageSaveTask());
		eventMgr.registerEventRunner(EventCodes.MESSAGE_DELETE, new MessageDeleteTask());
		eventMgr.registerEventRunner(EventCodes.RECENT_CHAT_LOAD, new RecentChatLoadTask());
		eventMgr.registerEventRunner(EventCodes.RECENT_CHAT_UPSERT, new RecentChatUpsertTask());
		eventMgr.registerEventRunner(EventCodes.RECENT_CHAT_DELETE, new RecentChatDeleteTask());
		eventMgr.registerEventRunner(EventCodes.RECENT_CHAT_MARK_READ, new RecentChatMarkReadTask());
		eventMgr.registerEventRunner(EventCodes.RECENT_CHAT_SAVE_ALL, new RecentChatSaveAllTask());
		eventMgr.registerEventRunner(EventCodes.MESSAGE_INSERT, new MessageInsertTask());
		eventMgr.registerEventRunner(EventCodes.RECENT_CHAT_REPLACE_ALL, new RecentChatReplaceAllTask());
	}
	
	/**
	 * Only closes the manager; the account argument is not read.
	 */
	public void resetDatabase(String logInAccount){
		close();
	}
	
	@Override
	protected SQLiteOpenHelper createHelper() {
		SQLiteOpenHelper helper = null;
		// An empty or null user gives no helper, so no user database can be built until someone is
		// logged in.
		String user = IMManager.getCurrentUser();
		if(!TextUtils.isEmpty(user)){
			helper = new ImOpenHelper(AppContext.getApplication(),user);
		}
		return helper;
	}
	
	private static class ImOpenHelper extends SQLiteOpenHelper{
		
		public ImOpenHelper(Context context,String name) {
			// The user id becomes the database file name; version 1 with no cursor factory.
			super(context, name, null, 1);
			AppContext.getLogger().info("DB Name:"+name);
		}

		/**
		 * Left empty on purpose: tables are created on demand by the tasks, not here.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
	}
}
