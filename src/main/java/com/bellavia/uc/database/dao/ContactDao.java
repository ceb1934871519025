/*
 * Keeps contacts in the table weibo_call_contact, one row per contactId with name, photoId and
 * numbers columns. Every method holds a static read/write lock shared by all ContactDao instances
 * and logs exceptions through FileUtil instead of throwing. updateContactUserBatch applies a list
 * of changes in one transaction: entries whose action is "removed" are deleted and all others are
 * written with replace. The single-row insert, replace and update differ in how they treat an
 * existing or missing contactId.
 */
package com.bellavia.uc.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellavia.uc.database.dbhelper.ContactDBHelper;
import com.bellavia.uc.database.dblock.DbReadWriteLock;
import com.bellavia.uc.entity.ContactUser;
import com.bellavia.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactDao {
	private SQLiteDatabase db;
	private ContactDBHelper dbHelper;
	/**
	 * Each DAO class declares its own static lock, so contact writes do not block call-log reads.
	 */
	private static DbReadWriteLock dbReadWriteLock = new DbReadWriteLock();

	public ContactDao(Context context, String prefixId) {
		dbHelper = new ContactDBHelper(context, prefixId);
		db = dbHelper.getWritableDatabase();
	}

	public ContactDao(Context context) {
		dbHelper = new ContactDBHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * 批量更新联系人记录 用户更新通讯录
	 * 
	 * @param updateList
	 */
	public void updateContactUserBatch(List<ContactUser> updateList) {
		// Any exception inside the loop skips setTransactionSuccessful, so none of the list's
		// changes are committed; a null list or null action rolls back the whole batch.
		try {
			dbReadWriteLock.writeLock();

			db.beginTransaction();

			for (ContactUser entity : updateList) {
				// 删除通讯录
				if (entity.getAction().equals("removed")) {
					db.delete("weibo_call_contact",
							"contactId" + " = ? ",
							new String[] { entity.getContactId() });

				} else {
					// 更新通讯录
					ContentValues cv = new ContentValues();
					cv.put("contactId",
							entity.getContactId());
					cv.put("name",
							entity.getName());
					cv.put("photoId",
							entity.getPhotoId());
					cv.put("numbers",
							entity.getNumbers());

					// replace inserts the contact when it is absent and overwrites the conflicting
					// row when a unique constraint clashes, so one call covers both add and
					// change.
					db.replace("weibo_call_contact", null, cv);

				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", ContactDao.class,
					"ContactDao", e);
		} finally {
			db.endTransaction();
			dbReadWriteLock.writeUnlock();
		}

	}

	/**
	 * 根据contactId删除联系人
	 * 
	 * @param contactId
	 */
	public int deleteByContactId(String contactId) {
		// Returns the number of rows removed; 0 means no match or a logged failure.
		int count = 0;
		try {
			dbReadWriteLock.writeLock();
			count = db.delete("weibo_call_contact",
					"contactId" + " = ? ",
					new String[] { contactId });
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", ContactDao.class,
					"ContactDao", e);
		} finally {
			dbReadWriteLock.writeUnlock();
		}
		return count;
	}

	/**
	 * 删除所有联系人
	 */
	public int deleteAll() {
		int count = 0;
		try {
			dbReadWriteLock.writeLock();
			count = db.delete("weibo_call_contact", null, null);
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", ContactDao.class,
					"ContactDao", e);
		} finally {
			dbReadWriteLock.writeUnlock();
		}
		return count;

	}

	/**
	 * 插入联系人
	 * 
	 * @param entity
	 */
	public void insert(ContactUser entity) {
		try {
			dbReadWriteLock.writeLock();
			ContentValues cv = new ContentValues();
			cv.put("contactId",
					entity.getContactId());
			cv.put("name", entity.getName());
			cv.put("photoId", entity.getPhotoId());
			cv.put("numbers", entity.getNumbers());
			// A failed insert, such as a constraint conflict, returns -1 from insert rather than
			// throwing, and that value is dropped.
			db.insert("weibo_call_contact", null, cv);

		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", ContactDao.class,
					"ContactDao", e);
		} finally {
			dbReadWriteLock.writeUnlock();
		}
	}

	
	/**
	 * 插入(替换)联系人
	 * 
	 * @param entity
	 */
	public void replace(ContactUser entity) {
		try {
			dbReadWriteLock.writeLock();
			ContentValues cv = new ContentValues();
			cv.put("contactId",
					entity.getContactId());
			cv.put("name", entity.getName());
			cv.put("photoId", entity.getPhotoId());
			cv.put("numbers", entity.getNumbers());
			db.replace("weibo_call_contact", null, cv);

		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", ContactDao.class,
					"ContactDao", e);
		} finally {
			dbReadWriteLock.writeUnlock();
		}
	}

	/**
	 * 更新联系人
	 * 
	 * @param entity
	 */
	public void update(ContactUser entity) {
		try {
			dbReadWriteLock.writeLock();
			ContentValues cv = new ContentValues();
			cv.put("contactId",
					entity.getContactId());
			cv.put("name", entity.getName());
			cv.put("photoId", entity.getPhotoId());
			cv.put("numbers", entity.getNumbers());
			// Writes all four columns to rows matching contactId. No row is created when none
			// matches, which is the difference from replace.
			db.update("weibo_call_contact", cv,
					"contactId" + " = ?",
					new String[] { entity.getContactId() });
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", ContactDao.class,
					"ContactDao", e);
		} finally {
			dbReadWriteLock.writeUnlock();
		}
	}

	/**
	 * 根据ContactId查询联系人
	 * 
	 * @param contactId
	 */
	public ContactUser queryContactUserByContactId(String contactId) {
		// Never returns null; when no row matches or the query fails, the caller gets a fresh
		// ContactUser whose fields were never set.
		ContactUser entity = new ContactUser();
		Cursor cursor = null;
		
		try {
			dbReadWriteLock.readLock();
			cursor = db.query("weibo_call_contact",
					ContactDBHelper.sContactProjections,
					"contactId" + " = ?",
					new String[] { contactId }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				entity.setContactId(cursor
						.getString(0));
				entity.setName(cursor
						.getString(1));
				entity.setPhotoId(cursor
						.getString(2));
				entity.setNumbers(cursor
						.getString(3));
			}
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", ContactDao.class,
					"ContactDao", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbReadWriteLock.readUnlock();
		}
		return entity;
	}

	/**
	 * 查询所有联系人
	 */
	public List<ContactUser> queryAllList() {
		List<ContactUser> list = new ArrayList<ContactUser>();
		Cursor cursor = null;
		try {
			dbReadWriteLock.readLock();
			// No orderBy is given, so the order of the returned contacts is whatever SQLite
			// produces.
			cursor = db.query("weibo_call_contact",
					ContactDBHelper.sContactProjections, null, null, null,
					null, null);
			if (cursor != null) {
				// On an empty table moveToFirst fails, but getCount is 0, so the loop body never
				// runs.
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
							ContactUser entity = new ContactUser();
							entity.setContactId(cursor
									.getString(0));
							entity.setName(cursor
									.getString(1));
							entity.setPhotoId(cursor
									.getString(2));
							entity.setNumbers(cursor
									.getString(3));
							list.add(entity);
							cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", ContactDao.class,
					"ContactDao", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbReadWriteLock.readUnlock();
		}
		return list;
	}
}
