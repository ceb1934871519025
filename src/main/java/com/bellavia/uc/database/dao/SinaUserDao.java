/*
 * Stores the uids of Sina contacts in the weibo_call_sina_user table and reads them back as a list
 * of strings. Every method takes the class-wide static lock first, the write lock for changes and
 * the read lock for the query, and releases it in a finally block. Failures are logged through
 * FileUtil rather than thrown, so callers get a zero count, an empty list or no effect instead of
 * an exception.
 */
package com.bellavia.uc.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellavia.uc.database.dbhelper.SinaUserDBHelper;
import com.bellavia.uc.database.dblock.DbReadWriteLock;
import com.bellavia.uc.entity.CommunityUser;
import com.bellavia.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class SinaUserDao {
	/**
	 * Static, so every SinaUserDao instance shares this one lock; TencentUserDao holds a separate
	 * lock of its own.
	 */
	private static DbReadWriteLock dbReadWriteLock = new DbReadWriteLock();

	private SinaUserDBHelper dbHelper;
	private SQLiteDatabase db;

	public SinaUserDao(Context context) {
		dbHelper = new SinaUserDBHelper(context);
		db = dbHelper.getReadableDatabase();
	}

	/**
	 * 批量更新新浪好友
	 */
	public void updateBatch(List<CommunityUser> updateList) {
		try {
			// An exception before setTransactionSuccessful, such as a null action, leaves the
			// transaction unmarked, so endTransaction in the finally block rolls back the whole
			// batch and not just the failing entry.
			dbReadWriteLock.writeLock();
			db.beginTransaction();

			ContentValues values = null;
			for (CommunityUser entity : updateList) {
				// Only the exact action "removed" deletes; any other action writes the uid back
				// through replace.
				if (entity.getAction().equals("removed")) {
					db.delete("weibo_call_sina_user", "uid = ? ",
							new String[] { entity.getUid() });
				} else {
					values = new ContentValues();
					values.put("uid", entity.getUid());
					db.replace("weibo_call_sina_user", null, values);
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", SinaUserDao.class, "SinaUserDao", e);
		} finally {
			db.endTransaction();
			dbReadWriteLock.writeUnlock();
		}
	}

	/**
	 * 根据uid删除新浪联系人
	 */
	public int deleteByUid(String uid) {
		// Stays 0 if the delete throws, so 0 means either no matching row or a logged failure.
		int result = 0;
		try {
			dbReadWriteLock.writeLock();

			result = db.delete("weibo_call_sina_user", "uid = ? ", new String[] { uid });
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", SinaUserDao.class, "SinaUserDao", e);
		} finally {
			dbReadWriteLock.writeUnlock();
		}

		return result;
	}

	/**
	 * 删除所有新浪联系人
	 */
	public int deleteAll() {
		int result = 0;
		try {
			dbReadWriteLock.writeLock();

			result = db.delete("weibo_call_sina_user", null, null);
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", SinaUserDao.class, "SinaUserDao", e);
		} finally {
			dbReadWriteLock.writeUnlock();
		}

		return result;
	}

	/**
	 * 向表中插入新浪联系人
	 */
	public void insert(CommunityUser entity) {
		try {
			dbReadWriteLock.writeLock();

			ContentValues values = new ContentValues();
			values.put("uid", entity.getUid());

			db.insert("weibo_call_sina_user", null, values);
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", SinaUserDao.class, "SinaUserDao", e);
		} finally {
			dbReadWriteLock.writeUnlock();
		}
	}

	/**
	 * 插入或替换新浪联系人
	 */
	public void replace(CommunityUser entity) {
		try {
			dbReadWriteLock.writeLock();

			ContentValues values = new ContentValues();
			values.put("uid", entity.getUid());

			// replace inserts the row, or deletes a row that breaks a uniqueness constraint and
			// then inserts; insert above would instead return -1 on such a conflict.
			db.replace("weibo_call_sina_user", null, values);
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", SinaUserDao.class, "SinaUserDao", e);
		} finally {
			dbReadWriteLock.writeUnlock();
		}
	}

	/**
	 * 查出所有新浪联系人(第一列)
	 */
	public List<String> queryAllList() {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		try {
			dbReadWriteLock.readLock();

			cursor = db.query("weibo_call_sina_user", SinaUserDBHelper.sSinaUserProjections, null, null, null, null, null);

			if (cursor != null) {

				cursor.moveToFirst();
				// The loop is bounded by getCount, so an empty result adds nothing even though
				// moveToFirst fails, and only column 0 of the projection is read.
				for (int i = 0; i < cursor.getCount(); i++) {
					list.add(cursor.getString(0));

					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", SinaUserDao.class, "SinaUserDao", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbReadWriteLock.readUnlock();
		}

		return list;
	}

}
