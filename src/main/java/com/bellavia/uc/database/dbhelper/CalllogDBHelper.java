/*
 * Defines and opens the SQLite database for call records. One table holds individual calls keyed
 * by call_id, and the other holds per-contact summaries keyed by _id with a countcalls column.
 * SQLiteOpenHelper creates both tables the first time a missing file is opened, and it runs
 * onUpgrade when the stored version is below 2. Callers then get handles through openForWrite or
 * openForRead, and the projection arrays give the column order for queries on each table.
 */
package com.bellavia.uc.database.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CalllogDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME_PREFIX = "call_log_db";

    private static final int DEFAULT_VERSION = 2;

    public static final String CALLLOGS_TABLE_NAME = "calllogs";
    
    public static final String CALLLOGSBYANALYSIS_TABLE_NAME = "calllogs_by_analysis";

    /**
     * A new database gets this layout directly, including notes, so onUpgrade only runs for files
     * created at version 1.
     */
    private static final String TABLE_CALLLOGS_CREATE = "CREATE TABLE IF NOT EXISTS " + CALLLOGS_TABLE_NAME
            + " (call_id TEXT PRIMARY KEY," + "qzId TEXT," + "lineNumber TEXT," + "name TEXT,"
            + "date INTEGER," + "duration INTEGER," + "profileImageUrl TEXT," + "anaysisiD TEXT,"
            + "type INTEGER,"+"notes TEXT);";
    
    private static final String TABLE_CALLLOGSBYANALYSIS_CREATE = "CREATE TABLE IF NOT EXISTS " + CALLLOGSBYANALYSIS_TABLE_NAME
            + " (_id TEXT PRIMARY KEY," + "lineNumber TEXT," + "name TEXT,"
            + "profileImageUrl TEXT,"+"chineseNameCode TEXT," + "date INTEGER," + "type INTEGER," + "countcalls INTEGER,"+ "qzId TEXT);";

    /**
     * Cursor column indexes follow this array, not the table order: index 1 here is anaysisiD,
     * which is the eighth column in the CREATE statement.
     */
    public static final String[] logs_projection = new String[] {"call_id", "anaysisiD", "date", "duration", "lineNumber",
            "name","profileImageUrl", "qzId", "type","notes"};
    
    public static final String[] logsAnalysis_projection = new String[] {"_id", "date", "type",
        "countcalls","qzId","lineNumber","name","profileImageUrl","chineseNameCode"};

    public CalllogDBHelper(Context context) {
        super(context, DB_NAME_PREFIX + ".db", null, DEFAULT_VERSION);
    }

    /**
     * 根据用户帐号生成不同的数据库
     */
    public CalllogDBHelper(Context context, String dbNamePrefix) {
        // With a prefix such as abc, the file becomes abc_call_log_db.db, so each prefix gets its
        // own file with its own copy of both tables.
        super(context, dbNamePrefix + "_" + DB_NAME_PREFIX + ".db", null, DEFAULT_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CALLLOGSBYANALYSIS_CREATE);
    	db.execSQL(TABLE_CALLLOGS_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // ALTER TABLE keeps the existing rows, and each of them gets NULL in the new notes column.
        if(oldVersion < 2) {
            db.execSQL("alter table " + CALLLOGS_TABLE_NAME + " add notes text;");
        }
    }

    public SQLiteDatabase openForWrite(String dbName) throws Exception {
        return getWritableDatabase();
    }

    public SQLiteDatabase openForRead(String dbName) throws Exception {
        return getReadableDatabase();
    }

}
