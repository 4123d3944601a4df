/*
 * Serialises access to one SQLite database with a read-write lock: callers pair each open with its
 * matching close, and countRows, queryList and queryLast do that pairing themselves. The open
 * helper comes from createHelper; it is built lazily under the object monitor and built again
 * after close(). Many readers may hold the database at once, while a writer excludes everyone else
 * until it closes.
 */
package com.garbenor.core.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class DatabaseManager {

	/**
	 * Held from an open call until the matching close; ReentrantReadWriteLock throws
	 * IllegalMonitorStateException if the close runs on a thread that does not hold the lock.
	 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private SQLiteOpenHelper helper;
	
	public SQLiteDatabase openWritableDatabase(){
		SQLiteDatabase database = null;
		synchronized (this) {
			if(helper == null){
				helper = createHelper();
				if(helper == null){
					// A null helper returns null before any lock is taken, so callers must not
					// call the close method in that case.
					return database;
				}
			}
		}
		lock.writeLock().lock();
		database = helper.getWritableDatabase();
	    return database;
	}
	
	public void closeWritableDatabase(SQLiteDatabase database){
		lock.writeLock().unlock();
		onAccessReleased();
	}
	
	public SQLiteDatabase openReadableDatabase(){
		synchronized (this) {
			if(helper == null){
				helper = createHelper();
				if(helper == null){
					return null;
				}
			}
		}
		lock.readLock().lock();
		SQLiteDatabase database = helper.getReadableDatabase();
		return database;
	}
	
	public void closeReadableDatabase(SQLiteDatabase database){
		lock.readLock().unlock();
		onAccessReleased();

	}
	
	/**
	 * Runs after every unlock; it does nothing here, so subclasses may override it.
	 */
	protected void onAccessReleased(){}
	
	protected abstract SQLiteOpenHelper createHelper();
	
	/**
	 * Rows of table matching where (null for all); with checkTable a missing table counts 0.
	 */
	public int countRows(String table, String where, boolean checkTable){
		SQLiteDatabase db = openReadableDatabase();
		if(db == null){
			return 0;
		}
		try {
			if(checkTable && !DatabaseUtils.tableExists(table, db)){
				return 0;
			}
			return (int) android.database.DatabaseUtils.queryNumEntries(db, table, where);
		} finally {
			closeReadableDatabase(db);
		}
	}
	
	/**
	 * At most count rows in orderBy order, ending with the row at index last; e.g. last 39 and
	 * count 15 give rows 25 to 39.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> queryList(String table, int last, int count, String where, String orderBy, CursorParser parser){
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = openReadableDatabase();
		if(db == null){
			return list;
		}
		// Clamps at 0 when count exceeds last + 1: last 5 and count 10 give first 0 and LIMIT
		// "0,6", so only rows 0 to 5 come back.
		int first = Math.max(0, last - count + 1);
		try (Cursor c = db.query(table, null, where, null, null, null, orderBy, first + "," + Math.max(0, last - first + 1))) {
			while(c.moveToNext()){
				list.add((T) parser.parse(c));
			}
		} finally {
			closeReadableDatabase(db);
		}
		return list;
	}
	
	/**
	 * The row with the highest value of column, or null when the table is missing or empty.
	 */
	@SuppressWarnings("unchecked")
	public <T> T queryLast(String table, String column, CursorParser parser){
		SQLiteDatabase db = openReadableDatabase();
		if(db == null){
			return null;
		}
		try {
			if(!DatabaseUtils.tableExists(table, db)){
				return null;
			}
			try (Cursor c = db.query(table, null, null, null, null, null, column + " DESC", "1")) {
				return c.moveToFirst() ? (T) parser.parse(c) : null;
			}
		} finally {
			closeReadableDatabase(db);
		}
	}
	
	/**
	 * Closes and drops the helper; the next open call builds a new one through createHelper.
	 */
	public void close(){
		synchronized (this) {
			if(helper != null){
				helper.close();
				helper = null;
			}
		}
	}
	
}
