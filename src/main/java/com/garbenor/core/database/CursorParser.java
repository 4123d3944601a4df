package com.garbenor.core.database;

import android.database.Cursor;

/**
 * Builds one object from the cursor's current row.
 */
public interface CursorParser {

	Object parse(Cursor cursor);
}
