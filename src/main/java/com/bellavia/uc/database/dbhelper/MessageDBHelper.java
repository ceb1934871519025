/*
 * Creates, migrates and opens the SQLite database for chat data. The session table is keyed by uid
 * and stores a label, an unread count, and the last content and time. The message table is keyed
 * by uid, and its sessionUid column ties each message to a session. Message rows also carry
 * friend-authorization, new-registration and file-attachment fields. A new file gets the version 2
 * layout from onCreate, while a version 1 file gets the six missing message columns from
 * onUpgrade.
 */
package com.bellavia.uc.database.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME_PREFIX = "message_db";

    public static final int DEFAULT_VERSION = 2;

    //会话
    public static final String TALK_SESSION_TABLE_NAME = "weibo_call_talk_session";

    private static final String TABLE_SESSION_CREATE = "CREATE TABLE " + TALK_SESSION_TABLE_NAME
            + " (uid TEXT," + "labelName TEXT," + "labelImgUrl TEXT,"+"type TEXT," + "unReadMsgCount INTEGER," + "createTime TEXT,"
            + "lastContent TEXT," +"lastTime TEXT,"+"PRIMARY KEY(uid));";
    

    //消息
    public static final String TALK_MESSAGE_TABLE_NAME = "weibo_call_talk_message";
    
    private static final String TABLE_MESSAGE_CREATE = "CREATE TABLE " + TALK_MESSAGE_TABLE_NAME
            + " (uid TEXT," + "sessionUid TEXT," + "content TEXT,"+"isRead INTEGER," + "time TEXT,"+"type TEXT,"+"msgDirect INTEGER,"+"friendAuthMsgId TEXT,"
            + "friendAuthType TEXT,"+"friendAuthQzId TEXT,"+"friendAuthName TEXT,"+"friendAuthReplyType TEXT,"+"friendAuthDetailJsonStr TEXT,"+"newRegisterWeiboType TEXT,"
            + "newRegisterWeiboUid TEXT,"+"fileMode TEXT,"+"fileType TEXT,"+"fileName TEXT,"+"fileUrl TEXT,"+"fileThumb TEXT,"+"status INTEGER,"+"PRIMARY KEY(uid));";

    /**
     * Indexes sessionUid so that loading the messages of one session does not scan every message.
     */
    private static final String TABLE_MESSAGE_CREATE_INDEX = "CREATE INDEX index_sessionUid ON " + TALK_MESSAGE_TABLE_NAME + "(sessionUid);";
    
    public static String[] sTalkSessionProjections = new String[] {"uid", "labelName","labelImgUrl","type", "unReadMsgCount","createTime","lastContent","lastTime"};
    
    /**
     * Cursor indexes follow this order, so fileThumb is index 19. The status column is not listed,
     * so cursors built from this array have no status column.
     */
    public static String[] sMessageProjections = new String[] {"uid", "sessionUid","content","isRead", "time","type","msgDirect",
        "friendAuthMsgId","friendAuthType","friendAuthQzId","friendAuthName","friendAuthReplyType","friendAuthDetailJsonStr",
        "newRegisterWeiboType","newRegisterWeiboUid","fileMode","fileType","fileName","fileUrl","fileThumb"};

    public MessageDBHelper(Context context) {
        super(context, DB_NAME_PREFIX + ".db", null, DEFAULT_VERSION);
    }

    /**
     * 根据用户帐号生成不同的数据库
     */
    public MessageDBHelper(Context context, String dbNamePrefix) {
        super(context, dbNamePrefix + "_" + DB_NAME_PREFIX + ".db", null, DEFAULT_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(TABLE_SESSION_CREATE);
        db.execSQL(TABLE_MESSAGE_CREATE);
        db.execSQL(TABLE_MESSAGE_CREATE_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each ALTER TABLE adds one column, and existing rows get NULL in it. SQLiteOpenHelper
        // runs onUpgrade inside a transaction, so if any statement fails, the whole step rolls
        // back and the stored version stays at 1.
        if(oldVersion < 2) {
            db.execSQL("alter table " + TALK_MESSAGE_TABLE_NAME + " add fileMode TEXT;");
            db.execSQL("alter table " + TALK_MESSAGE_TABLE_NAME + " add fileType TEXT;");
            db.execSQL("alter table " + TALK_MESSAGE_TABLE_NAME + " add fileName TEXT;");
            db.execSQL("alter table " + TALK_MESSAGE_TABLE_NAME + " add fileUrl TEXT;");
            db.execSQL("alter table " + TALK_MESSAGE_TABLE_NAME + " add fileThumb TEXT;");
            db.execSQL("alter table " + TALK_MESSAGE_TABLE_NAME + " add status INTEGER;");
        }
    }

    public SQLiteDatabase openForWrite(String dbName) throws Exception {
        return getWritableDatabase();
    }

    public SQLiteDatabase openForRead(String dbName) throws Exception {
        return getReadableDatabase();
    }

}
