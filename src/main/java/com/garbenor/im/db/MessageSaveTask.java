/*
 * Stores the ChatMessage found in the request in the table named after its other side's id. A
 * message already marked stored is updated by messageid; otherwise it is inserted, and on failure
 * the table is created if missing and the insert retried. Either way the message is then marked
 * stored.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.framework.core.Request;
import com.garbenor.im.ChatMessage;

public class MessageSaveTask extends MessageDbTask{

	@Override
	public void run(Request request) {
		runWithDb(false, request);
	}
	
	@Override
	protected String getCreateTableSql() {
		return null;
	}
	
	@Override
	protected void doInDatabase(SQLiteDatabase db, Request request) {
		ChatMessage msg = request.findParam(ChatMessage.class);
		String groupId = msg.getOtherSideId();
		String tableName = getTableName(groupId);
		if(!TextUtils.isEmpty(tableName)){
			if(msg.isStoraged()){
				ContentValues cv = msg.getSaveContentValues();
				if(cv.size()>0){
					// An empty value set skips the update. The row is matched on the string form
					// of getId.
					db.update(tableName, cv, "messageid=?", new String[]{String.valueOf(msg.getId())});
				}
			}else{
				ContentValues cv = msg.getSaveContentValues();
				long insertId = -1;
				try{
					insertId = db.insertOrThrow(tableName, null, cv);
				}catch (Exception e) {
				}
				// The retry only follows table creation. A failure against an existing table, such
				// as a duplicate messageid, leaves the row unsaved.
				if(insertId==-1){
					if(!tableExists(tableName, db)){
						db.execSQL(buildCreateTableSql(tableName));
						db.insert(tableName, null, cv);
					}
				}
			}
			// Reached even after a failed insert, whenever the table name is non-null.
			msg.setStoraged();
		}
	}
}
