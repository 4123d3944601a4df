/*
 * Inserts each recent chat from parameter 0 into recentchat inside one transaction, creating the
 * table first if it is absent. Unlike the replace task, it deletes nothing and writes no
 * unreadcount.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.framework.core.Request;
import com.garbenor.core.database.DatabaseUtils;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.utils.CommonUtils;

import java.util.List;

public class RecentChatSaveAllTask extends RecentChatUpsertTask{
	
	@Override
	protected void doInDatabase(SQLiteDatabase db, Request request) {
		List<RecentChat> list = (List<RecentChat>) request.getParam(0);
		if(!DatabaseUtils.tableExists("recentchat", db)){
			db.execSQL(getCreateTableSql());
		}
		db.beginTransaction();
		try{
			for(RecentChat recentChat : list){
				ContentValues cv = new ContentValues();
				cv.put("userid", recentChat.getUserId());
				cv.put("name", recentChat.getName());
				cv.put("content", recentChat.getContent());
				cv.put("activitytype", recentChat.getActivityType());
				cv.put("updatetime", recentChat.getUpdateTime());
		        // Same checked-flag rule as the other recent-chat writers: serialize once, then
		        // clear the flag.
		        if(recentChat.isChecked()&&recentChat.getExtraObject()!=null){
		        	try {
						cv.put("extraobj", CommonUtils.objectToBytes(recentChat.getExtraObject()));
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						recentChat.setChecked(false);
					}
		        }
				// userid is the primary key, so a user already present makes insert return -1.
				// That row is skipped and the stored row is left unchanged.
				db.insert("recentchat", null, cv);
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
}
