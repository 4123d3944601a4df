/*
 * Provides the single, eagerly built DatabaseManager for the database named "public", opened at
 * version 1 with AppContext as the Context.
 */
package com.garbenor.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.framework.core.AppContext;

public class PublicDatabaseManager extends DatabaseManager {

	private static PublicDatabaseManager instance = new PublicDatabaseManager();
	
	public static PublicDatabaseManager getInstance(){
		return instance;
	}
	
	private static class PublicDatabaseHelper extends SQLiteOpenHelper{

		public PublicDatabaseHelper(Context context) {
			super(context, "public", null, 1);
		}

		/**
		 * Creates no tables and does nothing on upgrade; queryLast, and countRows with checkTable,
		 * return null or 0 for a table that is missing.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
	}
	
	private PublicDatabaseManager(){}
	
	@Override
	protected SQLiteOpenHelper createHelper() {
		return new PublicDatabaseHelper(AppContext.getInstance());
	}

}
