/*
 * Creates and opens a SQLite database whose only table stores uid values, and the primary key
 * allows one row per distinct uid. There is a single constructor with a fixed file name, and the
 * schema stays at version 1 with an empty onUpgrade.
 */
package com.bellavia.uc.database.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SinaUserDBHelper extends SQLiteOpenHelper {
	
	public static final String DB_NAME_PREFIX = "sina_weibo_db";
	
	public static final int DEFAULT_VERSION = 1;
	
	public static final String SINA_USER_TABLE_NAME = "weibo_call_sina_user";
	
	private static final String TABLE_SINA_USER_CREATE = "CREATE TABLE " + SINA_USER_TABLE_NAME
            + " (uid TEXT,"+ "PRIMARY KEY(uid));";
	
	public static String[] sSinaUserProjections = new String[] {"uid"};
	
	/**
	 * The constructor sets this to sina_weibo_db.db, the same name passed to SQLiteOpenHelper.
	 * Reassigning it later does not change which file is opened.
	 */
	public String dbname = "";
	
	public SinaUserDBHelper(Context context) {
		super(context, DB_NAME_PREFIX + ".db", null, DEFAULT_VERSION);
		dbname = DB_NAME_PREFIX + ".db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_SINA_USER_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public SQLiteDatabase openForWrite(String dbName) throws Exception {
        return getWritableDatabase();
    }

    public SQLiteDatabase openForRead(String dbName) throws Exception {
        return getReadableDatabase();
    }

}
