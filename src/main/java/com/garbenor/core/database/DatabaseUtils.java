/*
 * Checks for a table by counting sqlite_master rows with type 'table' and the trimmed name. Any
 * exception, including one from a null name, is printed and reported as false.
 */
package com.garbenor.core.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseUtils {

	public static boolean tableExists(String tableName,SQLiteDatabase db){
		boolean exist = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*) as c from Sqlite_master  where type ='table' and name =? ", new String[]{tableName.trim()});
			if(cursor.moveToNext()){
				if(cursor.getInt(0) > 0){
					exist = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return exist;
	}
}
