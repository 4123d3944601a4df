/*
 * Sets unreadcount to 0 in recentchat for the user id in parameter 0, or for every row when that
 * id is empty. It runs through the parent's writable run.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.framework.core.Request;

public class RecentChatMarkReadTask extends RecentChatUpsertTask{

	@Override
	public void run(Request request) {
		super.run(request);
	}
	
	@Override
	protected void doInDatabase(SQLiteDatabase db, Request request) {
		String userId = (String) request.getParam(0);
        ContentValues cv = new ContentValues();
        cv.put("unreadcount", 0);
        if(TextUtils.isEmpty(userId)){
        	db.update("recentchat", cv, null, null);
        }else{
        	db.update("recentchat", cv, "userid=?", new String[]{userId});
        }
	}

}
