/*
 * Stores and reads friends and their bound accounts in two SQLite tables: weibo_call_friend, keyed
 * by qzId, and weibo_call_friend_bound_account, linked to it by qzId and addressed singly by uid.
 * Each instance opens its own database through FriendDBHelper, but all instances share one static
 * DbReadWriteLock. Methods that change data take the write side and queries take the read side,
 * releasing it in finally. The batch sync and both friend deletes change the two tables inside one
 * transaction, so the tables change together or not at all. Every method catches Exception, logs
 * it through FileUtil.addLog and returns its default, so callers cannot tell failure from no data.
 */
package com.bellavia.uc.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellavia.uc.database.dbhelper.FriendDBHelper;
import com.bellavia.uc.database.dblock.DbReadWriteLock;
import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.entity.FriendBoundAccount;
import com.bellavia.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendDao {

	/**
	 * Static, so instances built from different contexts or prefixIds all go through this one lock
	 * object.
	 */
	private static DbReadWriteLock dbReadWriteLock = new DbReadWriteLock();

	/**
	 * Obtained once in the constructor and reused by every method, for writes as well as reads;
	 * close does not clear or reassign it.
	 */
	private SQLiteDatabase db;
	private FriendDBHelper dbHelper;

	/**
	 * prefixId is only handed to FriendDBHelper; the database handle is opened immediately rather
	 * than on first use.
	 */
	public FriendDao(Context context, String prefixId) {
		dbHelper = new FriendDBHelper(context, prefixId);
		db = dbHelper.getReadableDatabase();
	}

	public FriendDao(Context context) {
		dbHelper = new FriendDBHelper(context);
		db = dbHelper.getReadableDatabase();
	}

	public void close() {
		if(dbHelper!=null) {
			dbHelper.close();
		}
	}
	
	/**
	 * 批量更新云通信朋友列表
	 */

	public void updateFriendsBatch(List<Friend> list) {

		// Applies a list of friend changes in one transaction. An entity whose action is "removed"
		// loses its friend row and all its bound accounts; any other action replaces the friend
		// row and rewrites its accounts. Any exception rolls back the whole batch, not just the
		// failing entity, because setTransactionSuccessful is skipped. That includes a null list,
		// or a null action reaching getAction().equals.
		try {

			// The lock is taken before beginTransaction and released only after endTransaction, so
			// the whole transaction runs under it.
			dbReadWriteLock.writeLock();

			db.beginTransaction();

			for (Friend entity : list) {

				// For a removal only the qzId is read; the entity's other fields and its account
				// list are ignored.
				if(entity.getAction().equals("removed")) {
					
					db.delete("weibo_call_friend", "qzId = ? ", new String[]{entity.getQzId()});
					db.delete("weibo_call_friend_bound_account", "qzId = ? ", new String[]{entity.getQzId()});
					continue;
				}
				
				ContentValues values = new ContentValues();

				values.put("qzId", entity.getQzId());
				values.put("lineNumber", entity.getLineNumber());
				values.put("onecallLineNumber", entity.getOnecallLineNumber());
				values.put("name", entity.getName());
				values.put("isSupportPush", entity.getIsSupportPush());
				values.put("profileImageUrl", entity.getProfileImageUrl());
				values.put("chineseNameCode", entity.getChineseNameCode());

				// If this row conflicts with an existing one on a table key, replace drops the old
				// row and inserts this one; otherwise it simply inserts.
				db.replace("weibo_call_friend", null, values);

				//先删除掉朋友绑定的帐号信息
				db.delete("weibo_call_friend_bound_account", "qzId = ? ", new String[]{entity.getQzId()});
				List<FriendBoundAccount> accList = entity.getBoundAccountList(); 
				// The rows were already deleted above, so a null or empty list leaves this friend
				// with no bound accounts stored.
				if(accList!=null) { 
					for(FriendBoundAccount acc:accList) {
						ContentValues accountValues = new ContentValues();
						accountValues.put("uid", acc.getUid());
						accountValues.put("type", acc.getType());
						// The account's own qzId is stored, not entity's. An account whose qzId
						// differs from its friend's lands under that other qzId and survives the
						// delete above on the next sync of this friend.
						accountValues.put("qzId", acc.getQzId());
						accountValues.put("name", acc.getName());
						accountValues.put("profileImageUrl", acc.getProfileImageUrl());
						accountValues.put("detail", acc.getDetail());
						accountValues.put("sex", acc.getSex());
						accountValues.put("hostPage", acc.getHostPage());
						accountValues.put("location", acc.getLocation());
						db.replace("weibo_call_friend_bound_account", null, accountValues);
					}
				}
			}

			// Reached only after every entity was applied; without it endTransaction discards the
			// whole batch.
			db.setTransactionSuccessful();

		} catch (Exception e) {
			FileUtil.addLog(e.toString(), "ERROR", FriendDao.class, "FriendDao", e);
		} finally {
			db.endTransaction();
			dbReadWriteLock.writeUnlock();
		}
	}
	
	/**
	 * Changes only the name; qzId is written back with the same value it is matched on. An unknown
	 * qzId touches no row and none is created.
	 */
	public void updateFriendName(String friendQzId, String name) {
		
		try {

			dbReadWriteLock.writeLock();

			ContentValues values = new ContentValues();

			values.put("qzId", friendQzId);
			values.put("name", name);
			
			db.update("weibo_call_friend", values, "qzId = ?", new String[] { friendQzId});

		} catch (Exception e) {
			
			FileUtil.addLog(e.toString(), "ERROR", FriendDao.class, "FriendDao", e);
			
		} finally {
			dbReadWriteLock.writeUnlock();
		}
	}

	/**
	 * Deletes the friend and its bound accounts together. The return value counts only
	 * friend-table rows, so it is 1 for one matching friend no matter how many accounts went with
	 * it, and 0 if the first delete did not complete.
	 */
	public int deleteFriendByQzId(String qzId) {

		int ret = 0;

		try {

			dbReadWriteLock.writeLock();
			
			db.beginTransaction();

			ret = db.delete("weibo_call_friend", "qzId = ? ", new String[] { qzId });
			db.delete("weibo_call_friend_bound_account", "qzId = ? ", new String[] { qzId });
			db.setTransactionSuccessful();

		} catch (Exception e) {
			
			FileUtil.addLog(e.toString(), "ERROR", FriendDao.class, "FriendDao", e);
			
		} finally {
			
			db.endTransaction();
			dbReadWriteLock.writeUnlock();
		}

		return ret;
	}
	
	/**
	 * Empties both tables in one transaction and returns what delete reports for the friend table
	 * only.
	 */
	public int deleteAllFriend() {

		int ret = 0;

		try {

			dbReadWriteLock.writeLock();
			
			db.beginTransaction();

			ret = db.delete("weibo_call_friend", null, null);
			db.delete("weibo_call_friend_bound_account", null, null);
			db.setTransactionSuccessful();

		} catch (Exception e) {
			
			FileUtil.addLog(e.toString(), "ERROR", FriendDao.class, "FriendDao", e);
			
		} finally {
			db.endTransaction();
			dbReadWriteLock.writeUnlock();
		}

		return ret;
	}

	/**
	 * Writes only the friend row; bound accounts on the entity are not stored. Android's insert
	 * reports a constraint failure by returning -1 rather than throwing, and that result is
	 * discarded, so a duplicate never reaches the catch block.
	 */
	public void insertFriend(Friend entity) {

		try {

			dbReadWriteLock.writeLock();

			ContentValues values = new ContentValues();

			values.put("qzId", entity.getQzId());
			values.put("lineNumber", entity.getLineNumber());
			values.put("onecallLineNumber", entity.getOnecallLineNumber());
			values.put("name", entity.getName());
			values.put("isSupportPush", entity.getIsSupportPush());
			values.put("profileImageUrl", entity.getProfileImageUrl());
			values.put("chineseNameCode", entity.getChineseNameCode());

			db.insert("weibo_call_friend", null, values);

		} catch (Exception e) {
			
			FileUtil.addLog(e.toString(), "ERROR", FriendDao.class, "FriendDao", e);
			
		} finally {
			dbReadWriteLock.writeUnlock();
		}
	}
	
	/**
	 * Same column set as insertFriend but with replace, so an existing conflicting row is
	 * overwritten. Bound-account rows are left as they are and stay linked by qzId.
	 */
	public void replaceFriend(Friend entity) {
		
		try {

			dbReadWriteLock.writeLock();

			ContentValues values = new ContentValues();

			values.put("qzId", entity.getQzId());
			values.put("lineNumber", entity.getLineNumber());
			values.put("onecallLineNumber", entity.getOnecallLineNumber());
			values.put("name", entity.getName());
			values.put("isSupportPush", entity.getIsSupportPush());
			values.put("profileImageUrl", entity.getProfileImageUrl());
			values.put("chineseNameCode", entity.getChineseNameCode());

			db.replace("weibo_call_friend", null, values);

		} catch (Exception e) {
			
			FileUtil.addLog(e.toString(), "ERROR", FriendDao.class, "FriendDao", e);
			
		} finally {
			dbReadWriteLock.writeUnlock();
		}
	}

	/**
	 * Rewrites every listed column of an existing row matched by qzId; a getter returning null
	 * writes NULL into its column. No row is inserted when the qzId is unknown.
	 */
	public void updateFriend(Friend entity) {
		
		try {

			dbReadWriteLock.writeLock();

			ContentValues values = new ContentValues();

			values.put("qzId", entity.getQzId());
			values.put("lineNumber", entity.getLineNumber());
			values.put("onecallLineNumber", entity.getOnecallLineNumber());
			values.put("name", entity.getName());
			values.put("isSupportPush", entity.getIsSupportPush());
			values.put("profileImageUrl", entity.getProfileImageUrl());
			values.put("chineseNameCode", entity.getChineseNameCode());

			db.update("weibo_call_friend", values, "qzId = ?", new String[] { entity.getQzId() });

		} catch (Exception e) {
			
			FileUtil.addLog(e.toString(), "ERROR", FriendDao.class, "FriendDao", e);
			
		} finally {
			dbReadWriteLock.writeUnlock();
		}
	}

	/**
	 * Never returns null. When no row matches or an error occurs, the result is a freshly
	 * constructed Friend with that class's defaults. Bound accounts are not loaded here.
	 */
	public Friend queryFriendByQzId(String qzId) {

		Cursor cursor = null;

		Friend entity = new Friend();

		try {

			dbReadWriteLock.readLock();

			cursor = db.query("weibo_call_friend", FriendDBHelper.sFriendProjections,
					"qzId = ?", new String[] { qzId }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {

				// Columns are read by position, so this order must match
				// FriendDBHelper.sFriendProjections: qzId, lineNumber, name, isSupportPush,
				// profileImageUrl, chineseNameCode, onecallLineNumber. Reordering the projection
				// alone shifts every field.
				int i = 0;

				entity.setQzId(cursor.getString(i));
				i++;
				entity.setLineNumber(cursor.getString(i));
				i++;
				entity.setName(cursor.getString(i));
				i++;
				// Only a stored 1 yields true; any other value yields false.
				if (cursor.getInt(i) == 1)
					entity.setIsSupportPush(true);
				else
					entity.setIsSupportPush(false);
				i++;
				entity.setProfileImageUrl(cursor.getString(i));
				i++;
				entity.setChineseNameCode(cursor.getString(i));
				i++;
				entity.setOnecallLineNumber(cursor.getString(i));
			}

		} catch (Exception e) {
			
			FileUtil.addLog(e.toString(), "ERROR", FriendDao.class, "FriendDao", e);
			
		} finally {
			
			if(cursor!=null) {
				cursor.close();
			}
			
			dbReadWriteLock.readUnlock();
		}

		return entity;
	}

	/**
	 * Loads every friend together with its bound accounts. An empty table gives an empty list; an
	 * exception mid-way returns the friends already built before it.
	 */
	public List<Friend> queryAllFriendList() {

		Cursor cursor = null;
		Cursor accountCursor = null;

		List<Friend> list = new ArrayList<Friend>();

		try {

			dbReadWriteLock.readLock();

			cursor = db.query("weibo_call_friend", FriendDBHelper.sFriendProjections, null, null, null,
					null, null);

			if (cursor != null) {

				// On an empty cursor moveToFirst fails, but getCount is then 0, so the loop never
				// reads a row.
				cursor.moveToFirst();

				// The loop is driven by getCount, and moveToNext at the end of each pass keeps the
				// cursor position in step with n.
				for (int n = 0; n < cursor.getCount(); n++) {

					Friend entity = new Friend();

					int i = 0;

					entity.setQzId(cursor.getString(i));
					i++;
					entity.setLineNumber(cursor.getString(i));
					i++;
					entity.setName(cursor.getString(i));
					i++;
					if (cursor.getInt(i) == 1)
						entity.setIsSupportPush(true);
					else
						entity.setIsSupportPush(false);
					i++;
					entity.setProfileImageUrl(cursor.getString(i));
					i++;
					entity.setChineseNameCode(cursor.getString(i));
					i++;
					entity.setOnecallLineNumber(cursor.getString(i));

					List<FriendBoundAccount> boundAccountList = new ArrayList<FriendBoundAccount>();

					// Runs one extra query per friend. The account cursor is reopened on each pass
					// and closed below before the next.
					accountCursor = db.query("weibo_call_friend_bound_account", FriendDBHelper.sFriendBoundAccountProjections,
							"qzId = ?",
							new String[] { entity.getQzId() }, null, null, null);

					if (accountCursor != null) {

						accountCursor.moveToFirst();

						for (int j = 0; j < accountCursor.getCount(); j++) {

							FriendBoundAccount boundAccountEntity = new FriendBoundAccount();

							// i is reused for the account columns, read by position in the order
							// of sFriendBoundAccountProjections: uid, type, qzId, name,
							// profileImageUrl, detail, sex, hostPage, location.
							i = 0;
							boundAccountEntity.setUid(accountCursor.getString(i));
							i++;
							boundAccountEntity.setType(accountCursor.getString(i));
							i++;
							boundAccountEntity.setQzId(accountCursor.getString(i));
							i++;
							boundAccountEntity.setName(accountCursor.getString(i));
							i++;
							boundAccountEntity.setProfileImageUrl(accountCursor.getString(i));
							i++;
							boundAccountEntity.setDetail(accountCursor.getString(i));
							i++;
							boundAccountEntity.setSex(accountCursor.getString(i));
							i++;
							boundAccountEntity.setHostPage(accountCursor.getString(i));
							i++;
							boundAccountEntity.setLocation(accountCursor.getString(i));
							
							boundAccountList.add(boundAccountEntity);
							
							accountCursor.moveToNext();
						}
						
						accountCursor.close();

						// The list is set only when the account cursor is non-null. Otherwise the Friend
						// keeps whatever list it starts with.
						entity.setBoundAccountList(boundAccountList);
					}

					list.add(entity);

					cursor.moveToNext();
				}

			}

		} catch (Exception e) {
			
			FileUtil.addLog(e.toString(), "ERROR", FriendDao.class, "FriendDao", e);
			
		} finally {
			
			if(cursor!=null) {
				cursor.close();
			}
			
			// Handles an exception thrown while an account cursor is still open; on a normal exit
			// each one was already closed inside the loop.
			if(accountCursor!=null) {
				accountCursor.close();
			}

			dbReadWriteLock.readUnlock();
		}

		return list;
	}

	/**
	 * 
	 * BoundAccount--------------------------------------------------------------
	 * ----------------------------------
	 * 
	 */

	public int deleteBoundAccountByUid(String uid) {
		
		// A single statement, so no transaction is used. Returns the number of account rows
		// removed for that uid; the owning friend row is kept.
		int ret = 0;

		try {

			dbReadWriteLock.writeLock();

			ret = db.delete("weibo_call_friend_bound_account", "uid = ? ", new String[] { uid });

		} catch (Exception e) {
			
			FileUtil.addLog(e.toString(), "ERROR", FriendDao.class, "FriendDao", e);
			
		} finally {
			dbReadWriteLock.writeUnlock();
		}

		return ret;
	}

	/**
	 * Adds one account row linked by its own qzId; nothing checks that a friend with that qzId
	 * exists. As with insertFriend, a key conflict makes insert return -1 without throwing.
	 */
	public void insertBoundAccount(FriendBoundAccount entity) {
		
		try {

			dbReadWriteLock.writeLock();

			ContentValues values = new ContentValues();

			values.put("uid", entity.getUid());
			values.put("type", entity.getType());
			values.put("qzId", entity.getQzId());
			values.put("name", entity.getName());
			values.put("profileImageUrl", entity.getProfileImageUrl());
			values.put("detail", entity.getDetail());
			values.put("sex", entity.getSex());
			values.put("hostPage", entity.getHostPage());
			values.put("location", entity.getLocation());
			
			db.insert("weibo_call_friend_bound_account", null, values);

		} catch (Exception e) {
			
			FileUtil.addLog(e.toString(), "ERROR", FriendDao.class, "FriendDao", e);
			
		} finally {
			dbReadWriteLock.writeUnlock();
		}
	}
	
	/**
	 * Replaces any conflicting account row with this one, or inserts it when there is none.
	 */
	public void replaceBoundAccount(FriendBoundAccount entity) {
		
		try {

			dbReadWriteLock.writeLock();

			ContentValues values = new ContentValues();

			values.put("uid", entity.getUid());
			values.put("type", entity.getType());
			values.put("qzId", entity.getQzId());
			values.put("name", entity.getName());
			values.put("profileImageUrl", entity.getProfileImageUrl());
			values.put("detail", entity.getDetail());
			values.put("sex", entity.getSex());
			values.put("hostPage", entity.getHostPage());
			values.put("location", entity.getLocation());
			
			db.replace("weibo_call_friend_bound_account", null, values);

		} catch (Exception e) {
			
			FileUtil.addLog(e.toString(), "ERROR", FriendDao.class, "FriendDao", e);
			
		} finally {
			dbReadWriteLock.writeUnlock();
		}
	}

	/**
	 * Matches by uid and rewrites every column, including qzId, so this can move an account to a
	 * different friend.
	 */
	public void updateBoundAccount(FriendBoundAccount entity) {
		
		try {

			dbReadWriteLock.writeLock();

			ContentValues values = new ContentValues();

			values.put("uid", entity.getUid());
			values.put("type", entity.getType());
			values.put("qzId", entity.getQzId());
			values.put("name", entity.getName());
			values.put("profileImageUrl", entity.getProfileImageUrl());
			values.put("detail", entity.getDetail());
			values.put("sex", entity.getSex());
			values.put("hostPage", entity.getHostPage());
			values.put("location", entity.getLocation());

			db.update("weibo_call_friend_bound_account", values,
					"uid = ?", new String[] { entity.getUid() });

		} catch (Exception e) {
			
			FileUtil.addLog(e.toString(), "ERROR", FriendDao.class, "FriendDao", e);
			
		} finally {
			dbReadWriteLock.writeUnlock();
		}
	}

	/**
	 * Returns an empty list when nothing matches or on error, with columns read in the same
	 * positional order as in queryAllFriendList.
	 */
	public List<FriendBoundAccount> queryFriendBountAccountListByQzId(String qzId) {

		Cursor cursor = null;

		List<FriendBoundAccount> boundAccountList = new ArrayList<FriendBoundAccount>();

		try {

			dbReadWriteLock.readLock();

			cursor = db.query("weibo_call_friend_bound_account", FriendDBHelper.sFriendBoundAccountProjections,
					"qzId = ?", new String[] { qzId }, null, null, null);

			if (cursor != null) {

				cursor.moveToFirst();

				for (int i = 0; i < cursor.getCount(); i++) {

					FriendBoundAccount boundAccountEntity = new FriendBoundAccount();

					int j = 0;
					boundAccountEntity.setUid(cursor.getString(j));
					j++;
					boundAccountEntity.setType(cursor.getString(j));
					j++;
					boundAccountEntity.setQzId(cursor.getString(j));
					j++;
					boundAccountEntity.setName(cursor.getString(j));
					j++;
					boundAccountEntity.setProfileImageUrl(cursor.getString(j));
					j++;
					boundAccountEntity.setDetail(cursor.getString(j));
					j++;
					boundAccountEntity.setSex(cursor.getString(j));
					j++;
					boundAccountEntity.setHostPage(cursor.getString(j));
					j++;
					boundAccountEntity.setLocation(cursor.getString(j));
					
					boundAccountList.add(boundAccountEntity);
					
					cursor.moveToNext();
				}

			}

		} catch (Exception e) {
			
			FileUtil.addLog(e.toString(), "ERROR", FriendDao.class, "FriendDao", e);
			
		} finally {
			
			if(cursor!=null) {
				cursor.close();
			}
			
			dbReadWriteLock.readUnlock();
		}

		return boundAccountList;
	}

}
