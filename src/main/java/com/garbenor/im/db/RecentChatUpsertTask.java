/*
 * Updates or inserts one RecentChat from parameter 0 in recentchat in the IM database. It also
 * defines the table schema and the writable run that the other recent-chat tasks inherit. The
 * update goes first, matched by userid. If no row changes, userid and activitytype are added and
 * the row is inserted, creating the table when the insert fails because the table is missing.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.framework.core.Request;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.utils.CommonUtils;

public class RecentChatUpsertTask extends BaseDbTask{

	@Override
	public void run(Request request) {
		runWithDb(false, request);
	}
	
	@Override
	protected boolean useImDatabase() {
		return true;
	}

	@Override
	protected void doInDatabase(SQLiteDatabase db, Request request) {
		RecentChat recentChat = (RecentChat) request.getParam(0);
        ContentValues cv = new ContentValues();
        cv.put("name", recentChat.getName());
        cv.put("unreadcount", recentChat.getUnreadCount());
        cv.put("updatetime", recentChat.getUpdateTime());
        cv.put("content", recentChat.getContent());
        // The flag is cleared even if serialization fails, so extraobj is written only on the
        // first save after the flag is set.
        if(recentChat.isChecked()&&recentChat.getExtraObject()!=null){
        	try {
				cv.put("extraobj", CommonUtils.objectToBytes(recentChat.getExtraObject()));
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				recentChat.setChecked(false);
			}
        }
        try{
            // An update leaves the stored userid and activitytype as they were; these two columns
            // are only written when the row is inserted. A result of 0 means no row has this user
            // id.
            if(db.update("recentchat", cv, "userid=?", new String[]{String.valueOf(recentChat.getUserId())})<=0){
            	cv.put("userid", recentChat.getUserId());
            	cv.put("activitytype", recentChat.getActivityType());
            	insertOrCreateTable(db, "recentchat", cv);
            }
        }catch (Exception e) {
        	// update throws, rather than returning 0, when the table is missing, so creation
        	// happens here. If the table does exist, the error is only logged.
        	e.printStackTrace();
        	// the table may not exist yet
        	if(!tableExists("recentchat", db)){
        		cv.put("userid", recentChat.getUserId());
        		cv.put("activitytype", recentChat.getActivityType());
        		db.execSQL(getCreateTableSql());
        		db.insert("recentchat", null, cv);
        	}
        }
	}

	@Override
	public String getCreateTableSql() {
        // userid as primary key allows one row per user; unreadcount and the other columns have no
        // defaults.
        return "CREATE TABLE recentchat (userid TEXT PRIMARY KEY, name TEXT, content TEXT, activitytype INTEGER, unreadcount INTEGER, extraobj BLOB, updatetime INTEGER);";
	}
	
}
