/*
 * Deletes stored messages at one of three scopes, chosen by parameter 0 (group id) and parameter 1
 * (message id). The work runs on a writable IM database connection.
 */
package com.garbenor.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.framework.core.Request;
import com.garbenor.im.IMFilePaths;
import com.garbenor.utils.FileHelper;

public class MessageDeleteTask extends MessageDbTask{

	@Override
	public void run(Request request) {
		runWithDb(false, request);
	}
	
	@Override
	protected void doInDatabase(SQLiteDatabase db, Request request) {
		String groupId = (String) request.getParam(0);
		String msgId = (String) request.getParam(1);
		if(TextUtils.isEmpty(groupId)){
			// With no group id, every table whose name starts with msg is emptied (the rows go,
			// the tables stay) and the whole message folder is removed. The cursor is registered
			// so runWithDb closes it.
			Cursor c = db.rawQuery("select name from Sqlite_master where type ='table' and name like 'msg%'", null);
			addCursor(c);
			if(c!=null&&c.moveToFirst()){
				do{
					db.delete(c.getString(0), null, null);
				}while(c.moveToNext());
			}
			FileHelper.deleteFolder(IMFilePaths.getInstance().getMessageRootFolder());
		}else{
			if(TextUtils.isEmpty(msgId)){
				// With no message id, the whole conversation table and its chat folder are
				// cleared; otherwise only the row with that messageid is removed.
				db.delete(getTableName(groupId), null, null);
				FileHelper.deleteFolder(IMFilePaths.getInstance().getChatFolder(groupId));
			}else{
				db.delete(getTableName(groupId), "messageid=?", new String[]{msgId});
			}
		}
		
	}

}
