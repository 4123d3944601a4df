/*
 * Runs one database job against either the IM database or the public one, chosen by useImDatabase,
 * which defaults to the public one. runWithDb opens the chosen database, hands it to the
 * subclass's doInDatabase, then closes the database and any cursors the subclass registered with
 * addCursor. The readOnly flag picks a readable or writable connection and decides whether an
 * exception from the job escapes.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.core.Request;
import com.garbenor.core.database.DatabaseManager;
import com.garbenor.core.database.DatabaseUtils;
import com.garbenor.core.database.PublicDatabaseManager;
import com.framework.core.EventBase.EventRunnable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDbTask implements EventRunnable{
	
	/**
	 * Cursors opened during the current doInDatabase call. The list is created on the first add
	 * and emptied by closeCursors, so one instance can be reused across runs.
	 */
	protected List<Cursor> cursors;
	
	protected boolean readOnly = true;

	protected void addCursor(Cursor cursor){
		if(cursor!=null){
			if(cursors==null){
				cursors = new ArrayList<Cursor>();
			}
			cursors.add(cursor);
		}
	}
	
	/**
	 * In write mode an exception from doInDatabase still reaches the caller, but only after the
	 * finally block has closed the database and then the cursors.
	 */
	protected void runWithDb(boolean readOnly,Request request){
		this.readOnly = readOnly;
		DatabaseManager databaseMgr = null;
		if(useImDatabase()){
			databaseMgr = ImDatabaseManager.getInstance();
		}else{
			databaseMgr = PublicDatabaseManager.getInstance();
		}
		
		if(readOnly){
			// failures while reading are ignored
			SQLiteDatabase db = databaseMgr.openReadableDatabase();
			try{
				doInDatabase(db, request);
			}catch (Exception e) {
				return;
			}finally{
				databaseMgr.closeReadableDatabase(db);
				closeCursors();
			}
		}else{
			SQLiteDatabase db = databaseMgr.openWritableDatabase();
			try{
				doInDatabase(db, request);
			}finally{
				databaseMgr.closeWritableDatabase(db);
				closeCursors();
			}
		}
	}
	
	protected abstract void doInDatabase(SQLiteDatabase db,Request request);
	
	protected abstract String getCreateTableSql();
	
	/**
	 * insert returns -1 on failure. Only then does this check for the table; if it is missing, the
	 * table is created and the insert tried once more. If the table exists, for example on a key
	 * conflict, the row is dropped silently.
	 */
	protected void insertOrCreateTable(SQLiteDatabase db,String table,ContentValues cv){
		if(db.insert(table, null, cv)==-1){
			if(!tableExists(table, db)){
				db.execSQL(getCreateTableSql());
				db.insert(table, null, cv);
			}
		}
	}
	
	protected boolean tableExists(String table,SQLiteDatabase db){
		return DatabaseUtils.tableExists(table, db);
	}
	
	protected void closeCursors(){
		if(cursors!=null){
			for(Cursor c : cursors){
				c.close();
			}
			cursors.clear();
		}
	}
	
	/**
	 * False sends the job to PublicDatabaseManager. The message and recent-chat tasks override
	 * this to return true.
	 */
	protected boolean useImDatabase(){
		return false;
	}
}
