/*
 * Keeps a list of stream media entries in the db4media table, each with a name, path and
 * description under an integer _id. The constructor opens one writable database, and every update,
 * insert, delete and query call on the instance reuses it. close releases it through the helper.
 */
package com.dalnodex.media.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalnodex.bean.StreamMedia;

import java.util.ArrayList;
import java.util.List;

public class DBManager4Media {
	private static final String TAG = "DBManager4Media";
	private SQLiteDatabase db ;
	private VnetDatabase dbHelper;

	public DBManager4Media(Context context){
		if(dbHelper==null) dbHelper = new VnetDatabase(context);
		// Opening here means the table exists on return, since the helper runs its create script
		// the first time the database file is opened.
		db = dbHelper.getWritableDatabase();
	}
	
	public void close(){
		if(dbHelper != null){	
			dbHelper.close();	
			dbHelper = null;
		}	
	}
	
	public void update(StreamMedia sm){
		ContentValues cv = new ContentValues();
		
		cv.put("name", sm.name);
		cv.put("path", sm.path);
		cv.put("describe", sm.describe);
		
		String whereClause = "_id = ?";
		// Rows are matched by _id, taken from sm.id as text; name, path and describe are all
		// overwritten, nulls included.
		db.update("db4media", cv, whereClause, new String[]{String.valueOf(sm.id)});
	}
	
	public void insert(StreamMedia sm){
		ContentValues cv = new ContentValues();
		
		cv.put("name", sm.name);
		cv.put("path", sm.path);
		cv.put("describe", sm.describe);
		
		db.insert("db4media", null, cv);
	}
	
	public void delete(String path) {
		// Every row whose path equals the argument is removed, so entries sharing a path go
		// together.
		String whereClause = "path = ?";
		String[] whereArgs = new String[]{path};
		 db.delete("db4media", whereClause, whereArgs);
		 Log.d(TAG, path+" has been deleted!");
	}

	public List<StreamMedia> query() {
		List<StreamMedia> data = null;
		Cursor cursor = db.query("db4media", 
				null, null, null, null, null, null);
		// Callers get null, not an empty list, when the table has no rows.
		if(cursor.getCount()<1){
			Log.d(TAG, "table db4media has no data yet!");
			cursor.close();
			return data;
		}
		data = new ArrayList<StreamMedia>();
		while(cursor.moveToNext()){
			StreamMedia sMedia = new StreamMedia();
			sMedia.id = cursor.getString(cursor.getColumnIndex("_id"));
			sMedia.name = cursor.getString(cursor.getColumnIndex("name"));
			sMedia.path = cursor.getString(cursor.getColumnIndex("path"));
			sMedia.describe = cursor.getString(cursor.getColumnIndex("describe"));
			data.add(sMedia);
		}
		cursor.close();
		
		if (data.size() < 1) {
			Log.d(TAG, "data size is 0,table db4media has no data yet!");
			return null;
		}
		Log.d(TAG, "table db4media has "+data.size()+" datas !");
		return data;
	}
}
