/*
 * Creates and opens a SQLite database with one table of user records keyed by uid, storing name,
 * profile image URL, sex, location and detail as text. The single constructor uses a fixed file
 * name, and the schema stays at version 1 with an empty onUpgrade.
 */
package com.bellavia.uc.database.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TencentUserDBHelper extends SQLiteOpenHelper {
	
	public static final String DB_NAME_PREFIX = "tencent_weibo_db";
	
	public static final int DEFAULT_VERSION = 1;
	
	public static final String TENCENT_USER_TABLE_NAME = "weibo_call_tencent_user";
	
	private static final String TABLE_TENCENT_USER_CREATE = "CREATE TABLE " + TENCENT_USER_TABLE_NAME
            + " (uid TEXT," + "name TEXT," + "profileImageUrl TEXT," + "sex TEXT," + "location TEXT," + "detail TEXT,"+ "PRIMARY KEY(uid));";
	
	public static String[] sTencentUserProjections = new String[] {"uid","name","profileImageUrl","sex","location","detail"};
	
	/**
	 * The constructor sets this to tencent_weibo_db.db, the name passed to SQLiteOpenHelper.
	 * Reassigning it afterwards does not change which file is opened.
	 */
	public String dbname = "";
	
	public TencentUserDBHelper(Context context) {
		super(context, DB_NAME_PREFIX + ".db", null, DEFAULT_VERSION);
		dbname = DB_NAME_PREFIX + ".db";
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_TENCENT_USER_CREATE);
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
