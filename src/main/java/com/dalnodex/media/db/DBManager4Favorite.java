/*
 * Wraps one SQLite table of saved media entries. Each instance opens a writable database through
 * VnetDatabase, then inserts rows, deletes them by path, or reads every row back as string maps.
 * The table name is fixed for each instance, so a subclass reuses every method on another table by
 * passing a different name to the package-private constructor. close() releases the helper.
 */
package com.dalnodex.media.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The favourites in table db4favorite. DBManager4History works on db4history the same way.
 */
public class DBManager4Favorite {
	SQLiteDatabase db;
	private VnetDatabase dbHelper;
	final String table;

	public DBManager4Favorite(Context context) {
		this(context, "db4favorite");
	}

	DBManager4Favorite(Context context, String table) {
		this.table = table;
		dbHelper = new VnetDatabase(context);
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

	/**
	 * The date stored is now, as "yyyy-MM-dd HH:mm:ss".
	 */
	public void insert(String name, String path, int type) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("path", path);
		// The type is stored as decimal text, so query() hands it back as a string such as "3".
		cv.put("type", String.valueOf(type));
		cv.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		db.insert(table, null, cv);
	}

	public void delete(String path) {
		db.delete(table, "path = ?", new String[]{path});
	}

	/**
	 * Maps with "name", "path", "type" and "date"; null when the table has no rows.
	 */
	public List<Map<String, String>> query() {
		Cursor cursor = db.query(table, new String[]{"name", "path", "type", "date"}, null, null, null, null, null);
		// Stays null until the first row is read, which is why an empty table yields null rather
		// than an empty list.
		List<Map<String, String>> data = null;
		while (cursor.moveToNext()) {
			if (data == null) data = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			// The keys come from the cursor's own column names, so they are the four names
			// requested above.
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				map.put(cursor.getColumnName(i), cursor.getString(i));
			}
			data.add(map);
		}
		cursor.close();
		return data;
	}

	/**
	 * The stored names; null when the table has no rows.
	 */
	public List<String> queryName() {
		List<Map<String, String>> rows = query();
		if (rows == null) return null;
		List<String> names = new ArrayList<String>();
		for (Map<String, String> row : rows) {
			names.add(row.get("name"));
		}
		return names;
	}
}
