/*
 * Defines the single SQLite database behind the media managers, with four tables. History and
 * favorite entries require a name, path, type and date. Stream media rows hold a name, path and
 * description, and the local file list holds a name, path and type. Each table keys its rows by an
 * autoincrementing _id.
 */
package com.dalnodex.media.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class VnetDatabase extends SQLiteOpenHelper {
	private static final String TAG = "VnetDatabase";
	private static final String DATABASE_NAME = "vnet_tv_player_db";
	/**
	 * Raising this number makes the helper call onUpgrade on devices holding an older file.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME_HISTORY = "db4history";
	private static final String TABLE_NAME_FAVORITE = "db4favorite";
	private static final String TABLE_NAME_MEDIA = "db4media";
	private static final String TABLE_MYTABLE = "mymedia";  //本地文件清单
	private static final String _ID = "_id";
	private static final String FILE_NAME = "name";
	private static final String FILE_PATH = "path";
	private static final String FILE_TYPE = "type";
	private static final String FILE_DESCRIBE = "describe";
	private static final String DATE = "date";
	
	 /**
     * 本地文件清单
     */
    private static final String CREATE_MEDIA_TABLE = "CREATE TABLE "+ TABLE_MYTABLE +
    		"("+_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
    		FILE_NAME+" TEXT,"+
    		FILE_PATH+" TEXT,"+
    		FILE_TYPE+" TEXT);";
	
	/**
	 * NOT NULL on every column makes an insert with any missing value fail.
	 */
	private static final String SQL_HISTORY = "CREATE TABLE "+ TABLE_NAME_HISTORY+
    		"("+_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
    		FILE_NAME+" TEXT NOT NULL,"+
    		FILE_PATH+" TEXT NOT NULL,"+
    		FILE_TYPE+" TEXT NOT NULL,"+
    		DATE+" TEXT NOT NULL);";
	
	private static final String SQL_FAVORITE = "CREATE TABLE "+ TABLE_NAME_FAVORITE+
    		"("+_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
    		FILE_NAME+" TEXT NOT NULL,"+
    		FILE_PATH+" TEXT NOT NULL,"+
    		FILE_TYPE+" TEXT NOT NULL,"+
    		DATE+" TEXT NOT NULL);";
	
	private static final String SQL_MEDIA_STREAM = "CREATE TABLE "+ TABLE_NAME_MEDIA+
    		"("+_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
    		FILE_NAME+" TEXT,"+
    		FILE_PATH+" TEXT,"+
    		FILE_DESCRIBE+" TEXT);";
	
    public VnetDatabase(Context context) {
        super(context, DATABASE_NAME, null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Called only when the database file does not yet exist, so edits here reach existing
    	// installs only through onUpgrade.
    	db.execSQL(SQL_HISTORY);
    	db.execSQL(SQL_FAVORITE);
    	db.execSQL(SQL_MEDIA_STREAM);
    	db.execSQL(CREATE_MEDIA_TABLE);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "Database was upgrade to version "+newVersion);
		// Upgrading throws away every stored row: all four tables are dropped and rebuilt empty by
		// onCreate.
		db.execSQL("DROP TABLE "+TABLE_NAME_HISTORY);
		db.execSQL("DROP TABLE "+TABLE_NAME_FAVORITE);
		db.execSQL("DROP TABLE "+TABLE_NAME_MEDIA);
		db.execSQL("DROP TABLE "+TABLE_MYTABLE);
		onCreate(db);
	}
	
}
