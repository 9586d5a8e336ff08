/*
 * Reuses every favourite operation on table db4history and adds deleteAll, which clears that table
 * and leaves favourites untouched.
 */
package com.dalnodex.media.db;

import android.content.Context;

/**
 * The played files in table db4history, the date of each being when it was played.
 */
public class DBManager4History extends DBManager4Favorite {

	public DBManager4History(Context context) {
		super(context, "db4history");
	}

	public void deleteAll() {
		db.delete(table, null, null);
	}
}
