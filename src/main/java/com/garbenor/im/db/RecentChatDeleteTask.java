/*
 * Deletes recent-chat rows: the row for the user id in parameter 0, or every row when that id is
 * empty. The database choice and the writable run come from the upsert task.
 */
package com.garbenor.im.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.framework.core.Request;

public class RecentChatDeleteTask extends RecentChatUpsertTask{

	@Override
	public void run(Request request) {
		runWithDb(false, request);
	}
	
	@Override
	protected void doInDatabase(SQLiteDatabase db, Request request) {
		String userId = (String) request.getParam(0);
		if(TextUtils.isEmpty(userId)){
			db.delete("recentchat", null, null);
		}else{
			db.delete("recentchat", "userid=?", new String[]{userId});
		}
	}

}
