/*
 * Inserts a collection of messages into one conversation's table in a single transaction, creating
 * the table first if it is absent. It inherits run from MessageSaveTask, so it uses a writable IM
 * connection.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.framework.core.Request;
import com.garbenor.im.ChatMessage;

import java.util.Collection;

public class MessageInsertTask extends MessageSaveTask{

	@Override
	protected void doInDatabase(SQLiteDatabase db, Request request) {
		String groupId = (String) request.getParam(0);
		Collection<ChatMessage> messageList = request.findParam(Collection.class);
		String tableName = getTableName(groupId);
		if(!tableExists(tableName, db)){
			db.execSQL(buildCreateTableSql(tableName));
		}
		db.beginTransaction();
		try{
			for(ChatMessage msg : messageList){
				ContentValues cv = msg.getSaveContentValues();
				// A failing row, such as a duplicate messageid, is skipped, so the other rows
				// still commit.
				try{
					db.insertOrThrow(tableName, null, cv);
				}catch (Exception e) {
				}
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}

}
