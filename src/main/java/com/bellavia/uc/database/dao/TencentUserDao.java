/*
 * Stores full Tencent Weibo user profiles (uid, name, profile image URL, sex, location, detail) in
 * the weibo_call_tencent_user table and reads them back as CommunityUser objects. Every method
 * takes this class's static read-write lock, the write lock for changes and the read lock for
 * queries, and releases it in finally; the lock is shared by all instances of this class but not
 * with SinaUserDao. The write methods build the same six-column ContentValues. Both readers map
 * cursor columns by position, so the projection must list uid, name, profileImageUrl, sex,
 * location, detail in that order. Errors are logged through FileUtil and swallowed.
 */
package com.bellavia.uc.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellavia.uc.database.dbhelper.TencentUserDBHelper;
import com.bellavia.uc.database.dblock.DbReadWriteLock;
import com.bellavia.uc.entity.CommunityUser;
import com.bellavia.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class TencentUserDao {
	private static DbReadWriteLock dbReadWriteLock = new DbReadWriteLock();

	private TencentUserDBHelper dbHelper;
	private SQLiteDatabase db;

	public TencentUserDao(Context context) {
		dbHelper = new TencentUserDBHelper(context);
		db = dbHelper.getReadableDatabase();
	}

	/**
	 * 根据uid删除腾讯微博联系人
	 */
	public int deleteByUid(String uid) {
		// Number of rows removed, or 0 when the delete throws and is logged.
		int result = 0;
		try {
			dbReadWriteLock.writeLock();

			result = db.delete("weibo_call_tencent_user", 
							"uid = ? ",
							new String[] { uid });
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", TencentUserDao.class, "TencentUserDao", e);
		} finally {
			dbReadWriteLock.writeUnlock();
		}

		return result;
	}

	/**
	 * 删除所有腾讯微博联系人
	 */
	public int deleteAll() {
		int result = 0;
		try {
			dbReadWriteLock.writeLock();

			result = db.delete("weibo_call_tencent_user", null, null);
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", TencentUserDao.class, "TencentUserDao", e);
		} finally {
			dbReadWriteLock.writeUnlock();
		}

		return result;
	}

	/**
	 * 插入腾讯微博联系人详情
	 */
	public void insert(CommunityUser entity) {
		try {
			dbReadWriteLock.writeLock();

			ContentValues values = new ContentValues();
			values.put("uid", entity.getUid());
			values.put("name", entity.getName());
			values.put("profileImageUrl", entity.getProfileImageUrl());
			values.put("sex", entity.getSex());
			values.put("location", entity.getLocation());
			values.put("detail", entity.getDetail());

			// If the row is rejected, insert returns -1 instead of throwing, so nothing is logged;
			// replace below overwrites a conflicting row instead.
			db.insert("weibo_call_tencent_user", null, values);
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", TencentUserDao.class, "TencentUserDao", e);
		} finally {
			dbReadWriteLock.writeUnlock();
		}
	}

	/**
	 * 插入或替换腾讯微博联系人详情
	 */
	public void replace(CommunityUser entity) {
		try {
			dbReadWriteLock.writeLock();

			ContentValues values = new ContentValues();
			values.put("uid", entity.getUid());
			values.put("name", entity.getName());
			values.put("profileImageUrl", entity.getProfileImageUrl());
			values.put("sex", entity.getSex());
			values.put("location", entity.getLocation());
			values.put("detail", entity.getDetail());

			db.replace("weibo_call_tencent_user", null, values);
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", TencentUserDao.class, "TencentUserDao", e);
		} finally {
			dbReadWriteLock.writeUnlock();
		}
	}

	/**
	 * 按条件更新腾讯微博联系人详情
	 */
	public void update(CommunityUser entity, String where, String[] whereArgs) {
		try {
			dbReadWriteLock.writeLock();

			ContentValues values = new ContentValues();
			// uid is written too, so every row matching where takes this entity's uid. The where
			// clause and its arguments come from the caller, and a null where updates every row.
			values.put("uid", entity.getUid());
			values.put("name", entity.getName());
			values.put("profileImageUrl", entity.getProfileImageUrl());
			values.put("sex", entity.getSex());
			values.put("location", entity.getLocation());
			values.put("detail", entity.getDetail());

			db.update("weibo_call_tencent_user", values, where, whereArgs);
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", TencentUserDao.class, "TencentUserDao", e);
		} finally {
			dbReadWriteLock.writeUnlock();
		}
	}

	/**
	 * 根据uid查出详细的的腾讯用户资料
	 */
	public CommunityUser queryUserByUid(String uid) {
		// Created before the query, so a missing uid or a failed query returns an empty entity,
		// never null; callers must check its fields.
		CommunityUser entity = new CommunityUser();
		Cursor cursor = null;
		try {
			dbReadWriteLock.readLock();

			cursor = db.query("weibo_call_tencent_user", 
					TencentUserDBHelper.sTencentUserProjections,
					"uid = ?", new String[] { uid }, null, null,
					null);

			if (cursor != null) {

				// If more than one row has this uid, only the first match is read.
				if (cursor.moveToFirst()) {
					entity.setUid(cursor.getString(0));
					entity.setName(cursor.getString(1));
					entity.setProfileImageUrl(cursor.getString(2));
					entity.setSex(cursor.getString(3));
					entity.setLocation(cursor.getString(4));
					entity.setDetail(cursor.getString(5));
				}
			}
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", TencentUserDao.class, "TencentUserDao", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbReadWriteLock.readUnlock();
		}

		return entity;
	}

	/**
	 * 查出所有腾讯用户的列表
	 */
	public List<CommunityUser> queryList() {
		Cursor cursor = null;
		List<CommunityUser> list = new ArrayList<CommunityUser>();
		try {
			dbReadWriteLock.readLock();

			cursor = db.query("weibo_call_tencent_user", 
					TencentUserDBHelper.sTencentUserProjections, null, null, null, null, null);

			if (cursor != null) {

				cursor.moveToFirst();
				// getCount bounds the loop, so an empty table yields an empty list, and a failure
				// midway keeps the entities already added.
				for (int i = 0; i < cursor.getCount(); i++) {
					CommunityUser entity = new CommunityUser();
					entity.setUid(cursor.getString(0));
					entity.setName(cursor.getString(1));
					entity.setProfileImageUrl(cursor.getString(2));
					entity.setSex(cursor.getString(3));
					entity.setLocation(cursor.getString(4));
					entity.setDetail(cursor.getString(5));

					list.add(entity);

					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", TencentUserDao.class, "TencentUserDao", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbReadWriteLock.readUnlock();
		}

		return list;
	}

}
