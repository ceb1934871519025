/*
 * Stores and reads chat sessions and their messages in two SQLite tables, weibo_call_talk_session
 * and weibo_call_talk_message, where a message belongs to the session whose uid equals its
 * sessionUid column. Each instance opens one database handle through MessageDBHelper when it is
 * constructed and uses it until close(). All instances share one static read-write lock: the three
 * query methods take the read side, and every insert, update, replace and delete takes the write
 * side, releasing it in a finally block. Methods that touch both tables or loop over a list run
 * inside one SQLite transaction that commits only when every step finishes. Exceptions are logged
 * through FileUtil.addLog instead of being thrown, so a failure shows up to callers only as 0, an
 * empty or partial list, or no change.
 */
package com.bellavia.uc.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellavia.uc.R;
import com.bellavia.uc.database.dbhelper.MessageDBHelper;
import com.bellavia.uc.database.dblock.DbReadWriteLock;
import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.uc.entity.TalkSession;
import com.bellavia.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {

    /**
     * Static, so every MessageDao in the process takes this one lock, including instances built
     * with different helpers or user ids.
     */
    private static DbReadWriteLock dbReadWriteLock = new DbReadWriteLock();
    /**
     * One handle serves both queries and writes for the life of the instance; it stays assigned
     * after close().
     */
    private SQLiteDatabase db;
    private MessageDBHelper dbHelper;
    /**
     * Kept only for looking up the fixed session labels in querySessionList.
     */
    private Context context;

    /**
     * The uid is passed straight to the MessageDBHelper constructor. The database is opened here
     * rather than on first use.
     */
    public MessageDao(Context context, String currentLoginWeiboUid) {
        dbHelper = new MessageDBHelper(context, currentLoginWeiboUid);
        // Opening sits outside any try/catch, so a failure here propagates to the caller, unlike
        // the logged and swallowed failures of every other method.
        db = dbHelper.getReadableDatabase();
        this.context = context;
    }

    /**
     * Same setup as the other constructor, building the helper from the context alone.
     */
    public MessageDao(Context context) {
        dbHelper = new MessageDBHelper(context);
        db = dbHelper.getReadableDatabase();
        this.context = context;
    }

    /**
     * Closing the helper closes the handle in db, but db is not cleared, so later calls on this
     * instance run against a closed database and end in the logged-exception path. The shared lock
     * is not touched.
     */
    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Deletes every message row whose uid column equals the argument and returns the row count
     * from SQLiteDatabase.delete. A result of 0 means either no match or a logged failure, and the
     * return value can't tell these apart.
     */
    public int deleteMessageByUid(String uid) {
        int result = 0;
        try {
            dbReadWriteLock.writeLock();
            result = db.delete("weibo_call_talk_message", "uid=?",
                    new String[] { uid });
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            // Released in finally so a logged exception never leaves the shared lock held against
            // other instances.
            dbReadWriteLock.writeUnlock();
        }

        return result;
    }

    /**
     * Plain insert of the text, friend-auth and new-register columns. The five attachment columns
     * are not written, so they take their column defaults. SQLiteDatabase.insert reports a
     * constraint failure by returning -1 instead of throwing, and that value is ignored here, so a
     * rejected row leaves no FileUtil log entry.
     */
    public void insertMessage(TalkMessage entity) {
        try {
            dbReadWriteLock.writeLock();
            ContentValues values = new ContentValues();
            values.put("uid", entity.getUid());
            values.put("sessionUid", entity.getSessionUid());
            values.put("content", entity.getContent());
            // isRead is stored as the integer 1 or 0; the readers map only an exact 1 back to
            // true.
            if (entity.getIsRead()) {
                values.put("isRead", 1);
            } else {
                values.put("isRead", 0);
            }
            values.put("time", entity.getTime());
            values.put("type", entity.getType());
            values.put("msgDirect", entity.getMsgDirect());
            values.put("friendAuthMsgId", entity.getFriendAuthMsgId());
            values.put("friendAuthType", entity.getFriendAuthType());
            values.put("friendAuthQzId", entity.getFriendAuthQzId());
            values.put("friendAuthName", entity.getFriendAuthName());
            values.put("friendAuthReplyType", entity.getFriendAuthReplyType());
            values.put("friendAuthDetailJsonStr", entity.getFriendAuthDetailJsonStr());
            values.put("newRegisterWeiboType", entity.getNewRegisterWeiboType());
            values.put("newRegisterWeiboUid", entity.getNewRegisterWeiboUid());
            db.insert("weibo_call_talk_message", null, values);
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            dbReadWriteLock.writeUnlock();
        }
    }

    /**
     * SQLite REPLACE deletes any row that conflicts on a unique key and inserts a new one. Columns
     * not put here come back as defaults rather than keeping their old values; the attachment
     * fields are put when fileMode is set.
     */
    public void replaceMessage(TalkMessage entity) {
        try {
            dbReadWriteLock.writeLock();
            ContentValues values = new ContentValues();
            values.put("uid", entity.getUid());
            values.put("sessionUid", entity.getSessionUid());
            values.put("content", entity.getContent());
            if (entity.getIsRead()) {
                values.put("isRead", 1);
            } else {
                values.put("isRead", 0);
            }
            values.put("time", entity.getTime());
            values.put("type", entity.getType());
            values.put("msgDirect", entity.getMsgDirect());
            values.put("friendAuthMsgId", entity.getFriendAuthMsgId());
            values.put("friendAuthType", entity.getFriendAuthType());
            values.put("friendAuthQzId", entity.getFriendAuthQzId());
            values.put("friendAuthName", entity.getFriendAuthName());
            values.put("friendAuthReplyType", entity.getFriendAuthReplyType());
            values.put("friendAuthDetailJsonStr", entity.getFriendAuthDetailJsonStr());
            values.put("newRegisterWeiboType", entity.getNewRegisterWeiboType());
            values.put("newRegisterWeiboUid", entity.getNewRegisterWeiboUid());
            putFileValues(values, entity);
            // Unlike insertMessage, a row that conflicts is replaced rather than rejected, so this
            // is the path for saving a message that may already be stored.
            db.replace("weibo_call_talk_message", null, values);
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            dbReadWriteLock.writeUnlock();
        }
    }

    /**
     * Rewrites every column it puts on the rows whose uid matches entity.getUid(). The attachment
     * columns are left out, so unlike replaceMessage this keeps any stored file data. If no row
     * matches, nothing is written and no row is created.
     */
    public void updateMessage(TalkMessage entity) {
        try {
            dbReadWriteLock.writeLock();
            ContentValues values = new ContentValues();
            // uid is both put and used in the where clause, so it is rewritten with its own value
            // and never changes.
            values.put("uid", entity.getUid());
            values.put("sessionUid", entity.getSessionUid());
            values.put("content", entity.getContent());
            if (entity.getIsRead()) {
                values.put("isRead", 1);
            } else {
                values.put("isRead", 0);
            }
            values.put("time", entity.getTime());
            values.put("type", entity.getType());
            values.put("msgDirect", entity.getMsgDirect());
            values.put("friendAuthMsgId", entity.getFriendAuthMsgId());
            values.put("friendAuthType", entity.getFriendAuthType());
            values.put("friendAuthQzId", entity.getFriendAuthQzId());
            values.put("friendAuthName", entity.getFriendAuthName());
            values.put("friendAuthReplyType", entity.getFriendAuthReplyType());
            values.put("friendAuthDetailJsonStr", entity.getFriendAuthDetailJsonStr());
            values.put("newRegisterWeiboType", entity.getNewRegisterWeiboType());
            values.put("newRegisterWeiboUid", entity.getNewRegisterWeiboUid());
            db.update("weibo_call_talk_message", values, "uid = ?",
                    new String[] { entity.getUid() });
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            dbReadWriteLock.writeUnlock();
        }
    }

    /**
     * Changes only the isRead flag, plus a no-op rewrite of uid. isRead is a boxed Boolean, so a
     * null argument throws on unboxing in the if below; that exception is caught and logged, and
     * nothing is written.
     */
    public void updateMessageIsRead(String uid, Boolean isRead) {
        try {
            dbReadWriteLock.writeLock();
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            if (isRead) {
                values.put("isRead", 1);
            } else {
                values.put("isRead", 0);
            }
            db.update("weibo_call_talk_message", values, "uid = ?",
                    new String[] { uid });
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            dbReadWriteLock.writeUnlock();
        }
    }

    /**
     * Returns messages for one session, newest first, limited to the row count given in "limit".
     * For example, "20" returns the 20 latest messages.
     */
    public List<TalkMessage> queryMessageListDoLimit(String talkSessionUid, String limit) {
        List<TalkMessage> talkMessageList = new ArrayList<TalkMessage>();
        Cursor cursor = null;
        try {
            dbReadWriteLock.readLock();
            // Sorting and limiting happen inside SQLite. The limit text goes into the LIMIT clause
            // after a leading space. A value that is not a plain row count or an "offset,count"
            // pair makes the query builder throw IllegalArgumentException, which is logged, and
            // the result is an empty list.
            cursor = db.query("weibo_call_talk_message",
                    MessageDBHelper.sMessageProjections, "sessionUid = ?",
                    new String[] { talkSessionUid }, null, null, "time desc", " " + limit);
            if (cursor != null) {
                // moveToFirst followed by exactly getCount() moveToNext steps visits each row
                // once. An empty cursor skips the loop and returns an empty list.
                cursor.moveToFirst();
                for (int num = 0; num < cursor.getCount(); num++) {
                    TalkMessage entity = new TalkMessage();
                    // "uid", "sessionUid", "content", "isRead", "time","type",
                    // "msgDirect",

                    entity.setUid(cursor.getString(0));
                    // Column indexes follow the order of MessageDBHelper.sMessageProjections;
                    // reordering that array changes what every index here reads.
                    entity.setSessionUid(cursor.getString(1));
                    entity.setContent(cursor.getString(2));
                    // Only a stored 1 counts as read; 0, NULL or any other value gives false.
                    if (cursor.getInt(3) == 1) {
                        entity.setIsRead(true);
                    } else {
                        entity.setIsRead(false);
                    }
                    entity.setTime(cursor.getString(4));
                    entity.setType(cursor.getString(5));
                    entity.setMsgDirect(cursor.getInt(6));
                    /**
                     * friendAuthMsgId, friendAuthType, friendAuthQzId,
                     * friendAuthName, friendAuthReplyType,
                     * friendAuthDetailJsonStr
                     */
                    entity.setFriendAuthMsgId(cursor.getString(7));
                    entity.setFriendAuthType(cursor.getString(8));
                    entity.setFriendAuthQzId(cursor.getString(9));
                    entity.setFriendAuthName(cursor.getString(10));
                    entity.setFriendAuthReplyType(cursor.getString(11));
                    entity.setFriendAuthDetailJsonStr(cursor.getString(12));
                    /**
                     * newRegisterWeiboType, newRegisterWeiboUid
                     */
                    entity.setNewRegisterWeiboType(cursor.getString(13));
                    entity.setNewRegisterWeiboUid(cursor.getString(14));
                    // Indexes 15 to 19 are the attachment columns written by putFileValues. This
                    // query reads them; queryMessageListBySessionUid does not.
                    entity.setFileMode(cursor.getString(15));
                    entity.setFileType(cursor.getString(16));
                    entity.setFileName(cursor.getString(17));
                    entity.setFileUrl(cursor.getString(18));
                    entity.setFileThumb(cursor.getString(19));
                    // If an exception stops the loop partway, the messages added so far are still
                    // returned after the catch.
                    talkMessageList.add(entity);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbReadWriteLock.readUnlock();
        }

        // Never null: callers get an empty list when there are no rows or the query fails before
        // the first row.
        return talkMessageList;
    }

    /**
     * Returns every message of one session, oldest first by ascending time, with no limit. Only
     * the first 15 projected columns are read, so the file fields on the returned entities stay
     * unset even when a row holds attachment data.
     */
    public List<TalkMessage> queryMessageListBySessionUid(String talkSessionUid) {
        List<TalkMessage> talkMessageList = new ArrayList<TalkMessage>();
        Cursor cursor = null;
        try {
            dbReadWriteLock.readLock();
            cursor = db.query("weibo_call_talk_message",
                    MessageDBHelper.sMessageProjections, "sessionUid = ?",
                    new String[] { talkSessionUid }, null, null, "time");
            if (cursor != null) {
                cursor.moveToFirst();
                for (int num = 0; num < cursor.getCount(); num++) {
                    TalkMessage entity = new TalkMessage();
                    // "uid", "sessionUid", "content", "isRead", "time","type",
                    // "msgDirect",

                    entity.setUid(cursor.getString(0));
                    entity.setSessionUid(cursor.getString(1));
                    entity.setContent(cursor.getString(2));
                    if (cursor.getInt(3) == 1) {
                        entity.setIsRead(true);
                    } else {
                        entity.setIsRead(false);
                    }
                    entity.setTime(cursor.getString(4));
                    entity.setType(cursor.getString(5));
                    entity.setMsgDirect(cursor.getInt(6));
                    /**
                     * friendAuthMsgId, friendAuthType, friendAuthQzId,
                     * friendAuthName, friendAuthReplyType,
                     * friendAuthDetailJsonStr
                     */
                    entity.setFriendAuthMsgId(cursor.getString(7));
                    entity.setFriendAuthType(cursor.getString(8));
                    entity.setFriendAuthQzId(cursor.getString(9));
                    entity.setFriendAuthName(cursor.getString(10));
                    entity.setFriendAuthReplyType(cursor.getString(11));
                    entity.setFriendAuthDetailJsonStr(cursor.getString(12));
                    /**
                     * newRegisterWeiboType, newRegisterWeiboUid
                     */
                    entity.setNewRegisterWeiboType(cursor.getString(13));
                    entity.setNewRegisterWeiboUid(cursor.getString(14));
                    talkMessageList.add(entity);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbReadWriteLock.readUnlock();
        }

        return talkMessageList;
    }

    /**
     * Clears both tables in one transaction; a null where clause deletes every row. The return
     * value counts deleted session rows only, not messages.
     */
    public int deleteAllSession() {
        int result = 0;
        try {
            dbReadWriteLock.writeLock();
            db.beginTransaction();
            result = db.delete("weibo_call_talk_session", null, null);
            db.delete("weibo_call_talk_message", null, null);
            // Marked successful only after both deletes. If either throws, endTransaction in the
            // finally rolls back both, so sessions are never cleared while their messages remain.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            // The transaction ends before the lock is released, so the commit or rollback
            // completes while other DAOs are still blocked.
            db.endTransaction();
            dbReadWriteLock.writeUnlock();
        }
        return result;
    }

    /**
     * Atomically deletes one session row and all messages whose sessionUid equals its uid. The
     * return value is the number of session rows removed, so it is 0 when no session matched even
     * if stray messages with that sessionUid were deleted.
     */
    public int deleteSessionByUid(String talkSessionUid) {
        int result = 0;
        try {
            dbReadWriteLock.writeLock();
            db.beginTransaction();
            result = db.delete("weibo_call_talk_session", "uid = ? ",
                    new String[] { talkSessionUid });
            db.delete("weibo_call_talk_message", "sessionUid = ? ",
                    new String[] { talkSessionUid });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            db.endTransaction();
            dbReadWriteLock.writeUnlock();
        }

        return result;
    }

    /**
     * Applies the same two deletes for each uid inside one transaction, so a failure on any uid
     * rolls back the whole list. result is reassigned on every pass and ends up holding the
     * session count for the last uid only. An empty list returns 0, and a null list throws in the
     * for loop and is logged.
     */
    public int deleteSessionByListSession(List<String> talkSessionUidList) {
        int result = 0;
        try {
            dbReadWriteLock.writeLock();
            db.beginTransaction();
            for (String talkSessionUid : talkSessionUidList) {
                result = db.delete("weibo_call_talk_session", "uid = ? ",
                        new String[] { talkSessionUid });
                db.delete("weibo_call_talk_message", "sessionUid = ?",
                        new String[] { talkSessionUid });
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            db.endTransaction();
            dbReadWriteLock.writeUnlock();
        }

        return result;
    }

    /**
     * Writes the eight session columns with a plain insert; as in insertMessage, a constraint
     * failure returns -1 and is not logged. The entity's message list is not stored here;
     * replaceSession stores it.
     */
    public void insertSession(TalkSession entity) {
        try {
            dbReadWriteLock.writeLock();
            ContentValues values = new ContentValues();
            values.put("uid", entity.getUid());
            values.put("labelName", entity.getLabelName());
            values.put("labelImgUrl", entity.getLabelImgUrl());
            values.put("type", entity.getType());
            values.put("unReadMsgCount", entity.getUnReadMsgCount());
            values.put("createTime", entity.getCreateTime());
            values.put("lastContent", entity.getLastContent());
            values.put("lastTime", entity.getLastTime());
            db.insert("weibo_call_talk_session", null, values);
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            dbReadWriteLock.writeUnlock();
        }
    }

    /**
     * Replaces the session row and then each message from getMessageList() in one transaction, so
     * a failure on any message also undoes the session row. Each message is stored under its own
     * getSessionUid(), not entity.getUid(), so it is linked to this session only if those values
     * match. A null message list throws and rolls back the whole call.
     */
    public void replaceSession(TalkSession entity) {
        try {
            dbReadWriteLock.writeLock();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("uid", entity.getUid());
            values.put("labelName", entity.getLabelName());
            values.put("labelImgUrl", entity.getLabelImgUrl());
            values.put("type", entity.getType());
            values.put("unReadMsgCount", entity.getUnReadMsgCount());
            values.put("createTime", entity.getCreateTime());
            values.put("lastContent", entity.getLastContent());
            values.put("lastTime", entity.getLastTime());
            db.replace("weibo_call_talk_session", null, values);
            List<TalkMessage> list = entity.getMessageList();
            for (TalkMessage msg : list) {
                ContentValues msgValues = new ContentValues();
                msgValues.put("uid", msg.getUid());
                msgValues.put("sessionUid", msg.getSessionUid());
                msgValues.put("content", msg.getContent());
                if (msg.getIsRead()) {
                    msgValues.put("isRead", 1);
                } else {
                    msgValues.put("isRead", 0);
                }
                msgValues.put("time", msg.getTime());
                msgValues.put("type", msg.getType());
                msgValues.put("msgDirect", msg.getMsgDirect());
                msgValues.put("friendAuthMsgId", msg.getFriendAuthMsgId());
                msgValues.put("friendAuthType", msg.getFriendAuthType());
                msgValues.put("friendAuthQzId", msg.getFriendAuthQzId());
                msgValues.put("friendAuthName", msg.getFriendAuthName());
                msgValues.put("friendAuthReplyType", msg.getFriendAuthReplyType());
                msgValues.put("friendAuthDetailJsonStr", msg.getFriendAuthDetailJsonStr());
                msgValues.put("newRegisterWeiboType", msg.getNewRegisterWeiboType());
                msgValues.put("newRegisterWeiboUid", msg.getNewRegisterWeiboUid());
                // Attachment columns are added per message, only for messages whose fileMode is
                // set.
                putFileValues(msgValues, msg);
                db.replace("weibo_call_talk_message", null, msgValues);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            db.endTransaction();
            dbReadWriteLock.writeUnlock();
        }
    }

    /**
     * Does the same work as replaceSession for a whole list, under a single transaction and a
     * single hold of the write lock. One bad session or message rolls back every session in the
     * list, and an empty list commits nothing.
     */
    public void replaceSessionList(List<TalkSession> entityList) {
        try {
            dbReadWriteLock.writeLock();
            db.beginTransaction();
            for (TalkSession entity : entityList) {
                ContentValues values = new ContentValues();
                values.put("uid", entity.getUid());
                values.put("labelName", entity.getLabelName());
                values.put("labelImgUrl", entity.getLabelImgUrl());
                values.put("type", entity.getType());
                values.put("unReadMsgCount", entity.getUnReadMsgCount());
                values.put("createTime", entity.getCreateTime());
                values.put("lastContent", entity.getLastContent());
                values.put("lastTime", entity.getLastTime());
                db.replace("weibo_call_talk_session", null, values);
                List<TalkMessage> list = entity.getMessageList();
                for (TalkMessage msg : list) {
                    ContentValues msgValues = new ContentValues();
                    msgValues.put("uid", msg.getUid());
                    msgValues.put("sessionUid", msg.getSessionUid());
                    msgValues.put("content", msg.getContent());
                    if (msg.getIsRead()) {
                        msgValues.put("isRead", 1);
                    } else {
                        msgValues.put("isRead", 0);
                    }
                    msgValues.put("time", msg.getTime());
                    msgValues.put("type", msg.getType());
                    msgValues.put("msgDirect", msg.getMsgDirect());
                    msgValues.put("friendAuthMsgId", msg.getFriendAuthMsgId());
                    msgValues.put("friendAuthType", msg.getFriendAuthType());
                    msgValues.put("friendAuthQzId", msg.getFriendAuthQzId());
                    msgValues.put("friendAuthName", msg.getFriendAuthName());
                    msgValues.put("friendAuthReplyType", msg.getFriendAuthReplyType());
                    msgValues.put("friendAuthDetailJsonStr", msg.getFriendAuthDetailJsonStr());
                    msgValues.put("newRegisterWeiboType", msg.getNewRegisterWeiboType());
                    msgValues.put("newRegisterWeiboUid", msg.getNewRegisterWeiboUid());
                    putFileValues(msgValues, msg);
                    db.replace("weibo_call_talk_message", null, msgValues);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            db.endTransaction();
            dbReadWriteLock.writeUnlock();
        }
    }

    /**
     * fileMode acts as the switch. When it is non-null, all five columns are put, and a null name,
     * type, URL or thumb is stored as NULL. When it is null, none are put. Takes no lock itself,
     * because each caller already holds the write lock.
     */
    private static void putFileValues(ContentValues values, TalkMessage msg) {
        if (msg.getFileMode() != null) {
            values.put("fileMode", msg.getFileMode());
            values.put("fileName", msg.getFileName());
            values.put("fileType", msg.getFileType());
            values.put("fileUrl", msg.getFileUrl());
            values.put("fileThumb", msg.getFileThumb());
        }
    }

    /**
     * Overwrites all eight session columns on the row with this uid. The message list is ignored,
     * and no row is created if the uid is absent.
     */
    public void updateSession(TalkSession entity) {
        try {
            dbReadWriteLock.writeLock();
            ContentValues values = new ContentValues();
            values.put("uid", entity.getUid());
            values.put("labelName", entity.getLabelName());
            values.put("labelImgUrl", entity.getLabelImgUrl());
            values.put("type", entity.getType());
            values.put("unReadMsgCount", entity.getUnReadMsgCount());
            values.put("createTime", entity.getCreateTime());
            values.put("lastContent", entity.getLastContent());
            values.put("lastTime", entity.getLastTime());
            db.update("weibo_call_talk_session", values, "uid = ?",
                    new String[] { entity.getUid() });
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            dbReadWriteLock.writeUnlock();
        }
    }

    /**
     * Touches only lastContent and lastTime, leaving label, type, unread count and createTime as
     * they are stored.
     */
    public void updateSessionLastMsgData(TalkSession entity) {
        try {
            dbReadWriteLock.writeLock();
            ContentValues values = new ContentValues();
            values.put("uid", entity.getUid());
            values.put("lastContent", entity.getLastContent());
            values.put("lastTime", entity.getLastTime());
            db.update("weibo_call_talk_session", values, "uid = ?",
                    new String[] { entity.getUid() });
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            dbReadWriteLock.writeUnlock();
        }
    }

    /**
     * Sets the unread counter to the given value; a null Integer is stored as SQL NULL.
     */
    public void updateSessionUnReadMsgCount(String uid, Integer unReadMsgCount) {
        try {
            dbReadWriteLock.writeLock();
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("unReadMsgCount", unReadMsgCount);
            db.update("weibo_call_talk_session", values, "uid = ?",
                    new String[] { uid });
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            dbReadWriteLock.writeUnlock();
        }
    }

    /**
     * Updates only labelName and labelImgUrl for each session, in one transaction.
     * querySessionList ignores the stored labelName for types "0" and "1", so renaming those
     * sessions doesn't change the label it returns.
     */
    public void updateSessionName(List<TalkSession> entityList) {
        try {
            dbReadWriteLock.writeLock();
            db.beginTransaction();
            for (TalkSession entity : entityList) {
                ContentValues values = new ContentValues();
                values.put("uid", entity.getUid());
                values.put("labelName", entity.getLabelName());
                values.put("labelImgUrl", entity.getLabelImgUrl());
                db.update("weibo_call_talk_session", values, "uid = ?",
                        new String[] { entity.getUid() });
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            db.endTransaction();
            dbReadWriteLock.writeUnlock();
        }
    }

    /**
     * Lists all sessions, ordered by type ascending and, within one type, by lastTime newest
     * first. No messages are loaded; each entity's message list is left as the TalkSession
     * constructor sets it.
     */
    public List<TalkSession> querySessionList() {
        List<TalkSession> list = new ArrayList<TalkSession>();
        Cursor cursor = null;
        try {
            dbReadWriteLock.readLock();
            cursor = db.query("weibo_call_talk_session",
                    MessageDBHelper.sTalkSessionProjections, null, null, null, null,
                    "type,lastTime desc");
            if (cursor != null) {
                cursor.moveToFirst();
                for (int num = 0; num < cursor.getCount(); num++) {
                    TalkSession talkSession = new TalkSession();
                    // "uid",
                    // "labelName", "labelImgUrl", "type","unReadMsgCount",
                    // "createTime", "lastContent",
                    // "lastTime"
                    talkSession.setUid(cursor.getString(0));
                    // Index 1 (labelName) is skipped here and read only in the else branch below.
                    talkSession.setLabelImgUrl(cursor.getString(2));
                    talkSession.setType(cursor.getString(3));
                    talkSession.setUnReadMsgCount(cursor.getInt(4));
                    talkSession.setCreateTime(cursor.getString(5));
                    talkSession.setLastContent(cursor.getString(6));
                    talkSession.setLastTime(cursor.getString(7));
                    // Types "0" and "1" get a fixed, localized label from resources instead of the
                    // stored one; any other type uses column 1. If a stored type is NULL, the
                    // equals call throws and ends the loop, and the sessions read before it are
                    // still returned.
                    if (talkSession.getType().equals("0")) {
                        talkSession.setLabelName(context.getResources().getString(
                                R.string.msg_system));
                    } else if (talkSession.getType().equals("1")) {
                        talkSession.setLabelName(context.getResources().getString(
                                R.string.msg_apply));
                    } else {
                        talkSession.setLabelName(cursor.getString(1));
                    }
                    list.add(talkSession);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            FileUtil.addLog(e.toString(), "ERROR", MessageDao.class, "MessageDao", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbReadWriteLock.readUnlock();
        }

        return list;
    }
}
