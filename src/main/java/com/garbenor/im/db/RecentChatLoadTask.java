/*
 * Reads every recent-chat row, newest updatetime first, and appends each one to the caller's list
 * passed as parameter 0. It uses a read-only IM database connection.
 */
package com.garbenor.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.core.Request;
import com.garbenor.im.recentchat.RecentChat;

import java.util.List;

public class RecentChatLoadTask extends RecentChatUpsertTask{
	
	/**
	 * Carries the caller's list from run to doInDatabase; reassigned on each run.
	 */
	private List<RecentChat> result;

	@Override
	public void run(Request request) {
		result = (List<RecentChat>) request.getParam(0);
		runWithDb(true, request);
	}
	
	@Override
	protected void doInDatabase(SQLiteDatabase db, Request request) {
        // Any error, such as a missing table, ends loading quietly. Rows already added stay in the
        // list.
        try{
            Cursor c = db.query("recentchat", null, null, null, null, null, "updatetime DESC");
            addCursor(c);
            if(c!=null&&c.moveToFirst()){
            	do{
            		result.add(new RecentChat(c));
            	}while(c.moveToNext());
            }
        }catch (Exception e) {
        }
	}
}
