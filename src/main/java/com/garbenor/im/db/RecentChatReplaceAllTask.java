/*
 * Rebuilds recentchat from the list in parameter 0. Unread counts come from the map in parameter
 * 1, keyed by user id, rather than from the list entries. The table is created if missing and
 * emptied, and then all rows are inserted in one transaction.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.framework.core.Request;
import com.garbenor.core.database.DatabaseUtils;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.utils.CommonUtils;

import java.util.List;
import java.util.Map;

public class RecentChatReplaceAllTask extends RecentChatUpsertTask{

	@Override
	protected void doInDatabase(SQLiteDatabase db, Request request) {
		List<RecentChat> list = (List<RecentChat>) request.getParam(0);
		Map<String, RecentChat> unreadCountMap = (Map<String, RecentChat>) request.getParam(1);
		// Created before the delete, so the delete never hits a missing table.
		if(!DatabaseUtils.tableExists("recentchat", db)){
			db.execSQL(getCreateTableSql());
		}
		// This delete runs on its own, before the transaction begins, so a rollback of the inserts
		// does not bring the old rows back.
		db.delete("recentchat", null, null);
		db.beginTransaction();
		try{
			for(RecentChat recentChat : list){
				ContentValues cv = new ContentValues();
				cv.put("userid", recentChat.getUserId());
				cv.put("name", recentChat.getName());
				cv.put("content", recentChat.getContent());
				cv.put("activitytype", recentChat.getActivityType());
				cv.put("updatetime", recentChat.getUpdateTime());
				// A user with no map entry gets no unreadcount value, so the column stays NULL,
				// since the schema gives no default.
				RecentChat dbUnReadCount = unreadCountMap.get(recentChat.getUserId());
				if(dbUnReadCount!=null){
					cv.put("unreadcount", dbUnReadCount.getUnreadCount());
				}
		        // The extra object is serialized only while the checked flag is set. The flag is
		        // cleared even when serialization throws, so later saves omit extraobj until the
		        // flag is set again.
		        if(recentChat.isChecked()&&recentChat.getExtraObject()!=null){
		        	try {
						cv.put("extraobj", CommonUtils.objectToBytes(recentChat.getExtraObject()));
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						recentChat.setChecked(false);
					}
		        }
				db.insert("recentchat", null, cv);
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
}
