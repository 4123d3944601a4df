/*
 * Stores and reads serialized IdentifiedObjects, one row per class name and id, either in the
 * public database or in the app's own "objects" database. Saving Java-serializes the object and
 * overwrites any row with the same class and id. Reading deserializes the row's blob and casts it
 * to the requested class. Each call opens and closes its database through the chosen manager.
 */
package com.garbenor.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.framework.core.AppContext;
import com.framework.core.IdentifiedObject;
import com.garbenor.core.database.DatabaseManager;
import com.garbenor.core.database.PublicDatabaseManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serialized IdentifiedObjects by class and id, in the public database (shared) or in this
 * app's own "objects" database.
 */
public class ObjectDatabase extends DatabaseManager {

	/**
	 * The composite key lets one id be stored once per class. saveObject also runs this statement,
	 * since this helper's onCreate only covers the app's own database.
	 */
	private static final String CREATE = "CREATE TABLE IF NOT EXISTS objects (cls TEXT, id TEXT, data BLOB, PRIMARY KEY (cls, id))";

	private static ObjectDatabase instance = new ObjectDatabase();

	public static ObjectDatabase getInstance() {
		return instance;
	}

	private ObjectDatabase() {
	}

	@Override
	protected SQLiteOpenHelper createHelper() {
		return new SQLiteOpenHelper(AppContext.getInstance(), "objects", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(CREATE);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * When shared is true, the public database manager is used; otherwise this manager and its
	 * "objects" helper.
	 */
	private DatabaseManager manager(boolean shared) {
		return shared ? PublicDatabaseManager.getInstance() : this;
	}

	public void saveObject(IdentifiedObject object, boolean shared) {
		// An object without an id is not saved, since the id is half of the key.
		if (object.getId() == null) {
			return;
		}
		DatabaseManager manager = manager(shared);
		SQLiteDatabase db = manager.openWritableDatabase();
		try {
			db.execSQL(CREATE);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			ContentValues cv = new ContentValues();
			cv.put("cls", object.getClass().getName());
			cv.put("id", object.getId());
			cv.put("data", bytes.toByteArray());
			// replace drops any row with the same cls and id before inserting, so saving again
			// overwrites.
			db.replace("objects", null, cv);
		} catch (IOException e) {
			// On a serialization failure the error is only printed and no row is written.
			e.printStackTrace();
		} finally {
			manager.closeWritableDatabase(db);
		}
	}

	/**
	 * The stored object of this class and id, or null.
	 */
	public <T> T readObject(String id, Class<T> cls, boolean shared) {
		DatabaseManager manager = manager(shared);
		SQLiteDatabase db = manager.openReadableDatabase();
		Cursor c = null;
		try {
			// Rows are keyed by the runtime class at save time, so an object saved as a subclass
			// is found only when asked for by that subclass.
			c = db.rawQuery("SELECT data FROM objects WHERE cls = ? AND id = ?", new String[]{cls.getName(), id});
			if (c.moveToFirst()) {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)));
				return cls.cast(in.readObject());
			}
		} catch (Exception e) {
			// no table yet, or a row of an older class version: nothing stored
		} finally {
			if (c != null) {
				c.close();
			}
			manager.closeReadableDatabase(db);
		}
		// Reached when no row matches or reading the row failed.
		return null;
	}
}
