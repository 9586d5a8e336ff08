/*
 * Holds the list of local media files in the mymedia table and replaces its whole content on each
 * batch write. A single shared instance uses one helper, built from the context of the first
 * getInstance call. Each method gets the database from the helper and closes it before it returns,
 * so no connection stays open between calls. batchInsertFiles first calls isEmpty and, when rows
 * exist, deleteFiles, then writes the new list.
 */
package com.dalnodex.media.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dalnodex.bean.MediaFile;

import java.util.ArrayList;

public class MediaFileManager {
	private static final String TAG = "MediaFileManager";
	private static final String TABLENAME = "mymedia";
    private static final String FILE_NAME = "name";
    private static final String FILE_PATH = "path";
    private static final String FILE_TYPE = "type";
	
    private static VnetDatabase dbHelper;
	private static MediaFileManager instance;
	
	/**
	 * Later contexts are ignored once the helper exists; synchronized keeps two first callers from
	 * building two helpers.
	 */
	public static synchronized MediaFileManager getInstance(Context context){
		Log.d(TAG, "getInstance");
		if(dbHelper == null){
			dbHelper = new VnetDatabase(context);
		}
		if(instance == null){
			instance = new MediaFileManager();
		}
		return instance;
	}	
	
	/**
	 * 查找表中记录
	 * @return 返回是否为空
	 */
	public boolean isEmpty(){
		Log.i(TAG, "isEmpty()");
		int count = 0;		
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT COUNT(_id) FROM "+TABLENAME;
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(sql, null);
            String tmpCount = null;
            while(cursor.moveToNext()){
                tmpCount = cursor.getString(0);
            }
            // The count arrives as text; null (no row) or "0" both mean empty, and anything else
            // is parsed, e.g. "12" gives 12 and a false result.
            if(tmpCount==null || "0".equals(tmpCount)){
                count = 0;
            }else{
                count = Integer.valueOf(tmpCount);
            }
            if(db != null){
                db.close();
            }
            if(cursor != null){
                cursor.close();
            }
        }catch(SQLException e){
            // A failed count is treated as an empty table.
            count = 0;
        }
        if(count>0){
            return false;
        }else{
            return true;
        }
	}
	
	/**
	 * 删除表中全部记录
	 */
	public void deleteFiles(){
		Log.i(TAG, "deleteFiles()");
        String where = null;
        try {
        	SQLiteDatabase db = dbHelper.getWritableDatabase();
        	// A null where clause deletes every row; columns holds the number removed.
        	int columns = db.delete(TABLENAME, where, null);
        	Log.d(TAG, "deleteFiles columns="+columns);
        	if(null != db){  
        		db.close();  
        	} 
        } catch (SQLException e) {
        	Log.i(TAG, "delete failed");
        } 
	}
	
	/**
	 * 插入记录
	 * @param mediaFiles 获取到的文件清单列表
	 */
	public synchronized void batchInsertFiles(ArrayList<MediaFile> mediaFiles){
		Log.d(TAG, "batchInsertFiles");
		if(!isEmpty()){ 
			deleteFiles();
		}
		// A null list still leaves the table cleared.
		if(mediaFiles == null) return;
		int index = 1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		String sql = "INSERT INTO "+TABLENAME+"("+FILE_NAME+","+FILE_PATH+","+FILE_TYPE+") VALUES(?,?,?)";
		SQLiteStatement stat = db.compileStatement(sql);	    
		try {
			for (MediaFile mediaFile : mediaFiles) {
				// Bind positions restart at 1 for each file, filling the three placeholders as 1,
				// 2, 3.
				index = 1;
				stat.bindString(index++, mediaFile.name);
				stat.bindString(index++, mediaFile.path);
				// A null name or path makes bindString throw, which rolls the whole batch back; type
				// is stored as its decimal text in a TEXT column.
				stat.bindString(index++, String.valueOf(mediaFile.type));
				stat.execute();
			}
			// Reached only when every row ran, so endTransaction commits all rows together;
			// otherwise none are kept.
			db.setTransactionSuccessful();
		} finally {
			stat.close();
			db.endTransaction();
			if(null != db){
				db.close();
			}
		}
	}
	
}
