package com.garbenor.core.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Every open must be paired with the matching close on the same thread. Unlocking a lock the
 * thread does not hold throws.
 */
public abstract class DatabaseManager {

	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private SQLiteOpenHelper helper;
	
	public SQLiteDatabase openWritableDatabase(){
		SQLiteDatabase database = null;
		synchronized (this) {
			if(helper == null){
				helper = createHelper();
				if(helper == null){
					return database;
				}
			}
		}
		// The write lock stays held until closeWritableDatabase, excluding readers and other
		// writers.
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
		// Read locks are shared, so several readers may hold the database at once.
		lock.readLock().lock();
		SQLiteDatabase database = helper.getReadableDatabase();
		return database;
	}
	
	public void closeReadableDatabase(SQLiteDatabase database){
		lock.readLock().unlock();
		onAccessReleased();

	}
	
	/**
	 * Called after each lock release.
	 */
	protected void onAccessReleased(){}
	
	protected abstract SQLiteOpenHelper createHelper();
	
	public void close(){
		synchronized (this) {
			if(helper != null){
				helper.close();
				// Nulling the helper makes the next open create a new one.
				helper = null;
			}
		}
	}
	
}
