/*
 * Creates and opens the SQLite database for a contact cache: a single table keyed by contactId
 * that stores a name, a photo id and a numbers field as text. The schema is at version 1 and
 * onUpgrade does nothing, so raising DEFAULT_VERSION without adding steps there would leave
 * existing tables unchanged.
 */
package com.bellavia.uc.database.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME_PREFIX = "contact_db";

    public static final int DEFAULT_VERSION = 1;

    public static final String CONTACT_TABLE_NAME = "weibo_call_contact";

    /**
     * A plain CREATE TABLE is enough here because SQLiteOpenHelper calls onCreate only when the
     * database file is new.
     */
    private static final String TABLE_CONTACT_CREATE = "CREATE TABLE " + CONTACT_TABLE_NAME
            + " (contactId TEXT," + "name TEXT,"+"photoId TEXT," + "numbers TEXT," + "PRIMARY KEY(contactId));";

    public static String[] sContactProjections = new String[] {"contactId", "name","photoId", "numbers"};

    public ContactDBHelper(Context context) {
        super(context, DB_NAME_PREFIX + ".db", null, DEFAULT_VERSION);
    }

    /**
     * 根据用户帐号生成不同的数据库
     */
    public ContactDBHelper(Context context, String dbNamePrefix) {
        super(context, dbNamePrefix + "_" + DB_NAME_PREFIX + ".db", null, DEFAULT_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(TABLE_CONTACT_CREATE);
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
