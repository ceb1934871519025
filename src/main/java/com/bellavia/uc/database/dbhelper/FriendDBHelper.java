/*
 * Creates, migrates and opens the SQLite database for friends and the external accounts bound to
 * them. The friend table is keyed by qzId. The bound-account table is keyed by uid, has an index
 * on qzId, and uses that qzId column to link each account row to a friend. Both constructors keep
 * the Context so that onUpgrade can reach the default SharedPreferences when it moves a version 1
 * file to version 2.
 */
package com.bellavia.uc.database.dbhelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

public class FriendDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME_PREFIX = "friend_db";

    public static final int DEFAULT_VERSION = 2;

    //好友
	public static final String FRIEND_TABLE_NAME = "weibo_call_friend";

    private static final String TABLE_FRIEND_CREATE = "CREATE TABLE " + FRIEND_TABLE_NAME
            + " (qzId TEXT," + "lineNumber TEXT," + "name TEXT,"+"isSupportPush INTEGER," + "profileImageUrl TEXT,"+"chineseNameCode TEXT,"+"onecallLineNumber TEXT,"
            + "PRIMARY KEY(qzId));";

    //好友绑定帐号
    public static final String FRIEND_BOUND_ACCOUNT_TABLE_NAME = "weibo_call_friend_bound_account";
    
    private static final String TABLE_FRIEND_BOUND_ACCOUNT_CREATE = "CREATE TABLE " + FRIEND_BOUND_ACCOUNT_TABLE_NAME
            + " (uid TEXT," + "type TEXT," + "qzId TEXT,"+"name TEXT," + "profileImageUrl TEXT,"+"detail TEXT,"+"sex TEXT,"+"hostPage TEXT,"+"location TEXT,"
            + "PRIMARY KEY(uid));";

    /**
     * Lets lookups of bound accounts by a friend's qzId avoid scanning the whole table.
     */
    private static final String TABLE_FRIEND_BOUND_ACCOUNT_CREATE_INDEX = "CREATE INDEX index_qzId ON " + FRIEND_BOUND_ACCOUNT_TABLE_NAME + "(qzId);";
    
    public static String[] sFriendProjections = new String[] {"qzId", "lineNumber","name","isSupportPush", "profileImageUrl","chineseNameCode","onecallLineNumber"};
    
    public static String[] sFriendBoundAccountProjections = new String[] {"uid", "type","qzId", "name","profileImageUrl", "detail","sex","hostPage","location"};

    /**
     * Used only in onUpgrade, which needs it to open the default SharedPreferences.
     */
    private Context context;
    
    public FriendDBHelper(Context context) {
        super(context, DB_NAME_PREFIX + ".db", null, DEFAULT_VERSION);
        this.context = context;
    }

    /**
     * 根据用户帐号生成不同的数据库
     */
    public FriendDBHelper(Context context, String dbNamePrefix) {
        super(context, dbNamePrefix + "_" + DB_NAME_PREFIX + ".db", null, DEFAULT_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The index statement has to run after the bound-account table exists, because it names
        // that table.
        db.execSQL(TABLE_FRIEND_CREATE);
        db.execSQL(TABLE_FRIEND_BOUND_ACCOUNT_CREATE);
        db.execSQL(TABLE_FRIEND_BOUND_ACCOUNT_CREATE_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing friend rows get NULL in onecallLineNumber. The upgrade also overwrites the
        // qzFriendTimestamp preference, and commit writes that change synchronously before the
        // upgrade returns.
        if(oldVersion < 2) {
            db.execSQL("alter table " + FRIEND_TABLE_NAME + " add onecallLineNumber text;");
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("qzFriendTimestamp", "");
            editor.commit();
        }
    }

    public SQLiteDatabase openForWrite(String dbName) throws Exception {
        return getWritableDatabase();
    }

    public SQLiteDatabase openForRead(String dbName) throws Exception {
        return getReadableDatabase();
    }

}
