/*
 * Reads and writes two SQLite tables: per-call rows in "calllogs" and grouped rows in
 * "calllogs_by_analysis", where a call row's anaysisiD column holds the _id of its group row. Each
 * method wraps its database work in a static read/write lock that every CalllogDao instance
 * shares, using the read side for queries and the write side for changes. Failures are logged
 * through FileUtil and turned into a default result (false, 0, null or an empty list) instead of
 * being thrown. The two deletes that touch both tables run inside one transaction so they commit
 * or roll back together.
 */
package com.bellavia.uc.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bellavia.uc.database.dbhelper.CalllogDBHelper;
import com.bellavia.uc.database.dblock.DbReadWriteLock;
import com.bellavia.uc.entity.Calllogs;
import com.bellavia.uc.entity.CalllogsByAnalysis;
import com.bellavia.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class CalllogDao {
	private SQLiteDatabase db;
	private CalllogDBHelper dbHelper;
	/**
	 * Static, so every CalllogDao shares this one lock no matter which constructor built it or
	 * which prefixId it was given.
	 */
	private static DbReadWriteLock dbReadWriteLock = new DbReadWriteLock();

	public CalllogDao(Context context, String prefixId) {
		dbHelper = new CalllogDBHelper(context, prefixId);
		// The writable handle is opened once here and reused by every method until close() is
		// called.
		db = dbHelper.getWritableDatabase();
	}
	
	public CalllogDao(Context context) {
        dbHelper = new CalllogDBHelper(context);
        db = dbHelper.getWritableDatabase();
    }
	
	public void close() {
	    if(dbHelper != null) {
	    	dbHelper.close();
	    }
	}

	/**
	 * The result is true only when both tables lost at least one row. For example, 3 group rows
	 * and 0 call rows gives true && false = false, even though the delete still commits.
	 */
	public boolean deleteAllCallLog() {
		boolean state = false;
		try{
			// The lock is taken before the transaction begins and released after it ends, so no
			// reader sees the state between the two deletes.
			dbReadWriteLock.writeLock();
			db.beginTransaction();
			state = db.delete("calllogs_by_analysis", null, null) > 0;
			state &= db.delete("calllogs", null, null) > 0;
			db.setTransactionSuccessful();
		}catch (Exception e) {
			FileUtil.addLog(e.toString(),"ERROR", CalllogDao.class, "CalllogDao", e);
		}finally{
			// Reached on every path; if setTransactionSuccessful was skipped because of an
			// exception, this rolls back both deletes.
			db.endTransaction();
			dbReadWriteLock.writeUnlock();
		}
	
		return state;
	}

	/**
	 * Removes one group row and every call row whose anaysisiD equals the same id. The return
	 * value reflects only the group delete; how many call rows went with it is ignored.
	 */
	public boolean deleteCallLogByAns(String id) {
		boolean state = false;
		try{
			dbReadWriteLock.writeLock();
			db.beginTransaction();
			state = db.delete(
					"calllogs_by_analysis",
					"_id" + "= ? ",
					new String[] { id }) > 0;
			db.delete("calllogs",
					"anaysisiD" + "= ? ",
					new String[] { id });
			db.setTransactionSuccessful();
		}catch (Exception e) {
			FileUtil.addLog(e.toString(),"ERROR", CalllogDao.class, "CalllogDao", e);
		}finally{
			db.endTransaction();
			dbReadWriteLock.writeUnlock();
		}
			
		return state;
	}

	/**
	 * 根据call_id删除CallLogs
	 */
	public boolean deleteCallLogs(String id) {
		// A single statement needs no transaction. The result is true when at least one row with
		// this call_id was removed.
		boolean state = false;
		try{
			dbReadWriteLock.writeLock();
			state = db.delete(
					"calllogs",
					"call_id" + "=?",new String[] { id }) > 0;
		}catch (Exception e) {
			FileUtil.addLog(e.toString(),"ERROR", CalllogDao.class, "CalllogDao", e);
		}finally{
			dbReadWriteLock.writeUnlock();
		}
		return state;
	}

	
	/**
	 * 根据call_id修改CallLogs notes字段
	 */
	public boolean updateCallLogsOnNotes(String id,String notes) {
		boolean state = false;
		try{
			dbReadWriteLock.writeLock();
			ContentValues values = new ContentValues();
			values.put("notes", notes);
			// update returns the number of rows changed, so the result is false when no row has
			// this call_id.
			state = db.update(
					"calllogs",values,
					"call_id" + "=?",new String[] { id }) > 0;
		}catch (Exception e) {
			FileUtil.addLog(e.toString(),"ERROR", CalllogDao.class, "CalllogDao", e);
		}finally{
			dbReadWriteLock.writeUnlock();
		}
		return state;
	}

	
	/**
	 * 根据call_id取CallLogs记录数目
	 */
	public int getNoCallCallLogsCount(String call_id){
		int ct=0;
		Cursor c = null;
		try{
			dbReadWriteLock.readLock();
			// COUNT always yields exactly one row, so the cursor holds a single value, which is 0
			// when nothing matches.
			String sql="SELECT COUNT("+"call_id"+") FROM "+"calllogs"+" WHERE "+"call_id"+" = ?"+";" ;
			// String.valueOf on a null id produces the text "null", so a null call_id matches rows
			// whose call_id is that literal string rather than failing.
			c = db.rawQuery(sql , new String[] { String.valueOf(call_id) });
			if (c.getCount() > 0) {
				c.moveToFirst();
				ct=c.getInt(0);
			}
		}catch(Exception e){
			// Any failure leaves ct at 0, which callers cannot tell apart from a real count of
			// zero.
			FileUtil.addLog(e.toString(),"ERROR", CalllogDao.class, "CalllogDao", e);
		}finally{
			if(c != null){
				c.close();
			}
			dbReadWriteLock.readUnlock();
		}
		return ct;
	}
	/**
	 * 根据anaysisiD取calllog
	 */
	public List<Calllogs> getCallLog(String anaysisid) {
		// The result is null when anaysisid is null or empty. Otherwise it is a list, which may be
		// empty, sorted newest first by date.
		List<Calllogs> calllogsList = null;
		if (!TextUtils.isEmpty(anaysisid)) {
			calllogsList = new ArrayList<Calllogs>();
			Cursor c = null;
			try {
				dbReadWriteLock.readLock();
				c = db.query("calllogs",
						CalllogDBHelper.logs_projection, "anaysisiD"
								+ "=?", new String[] { anaysisid }, null, null,
						"date" + " desc");
				if (c.moveToFirst()) {
					// Column indices 0 to 9 follow the order of CalllogDBHelper.logs_projection,
					// so reordering that projection requires updating every getter index here.
					for (int i = 0; i < c.getCount(); i++) {
						Calllogs calllogs = new Calllogs();
						calllogs.setCall_id(c.getString(0));
						calllogs.setAnaysisiD(c.getString(1));
						calllogs.setDate(c.getLong(2));
						calllogs.setDuration(c.getInt(3));
						calllogs.setLineNumber(c.getString(4));
						calllogs.setName(c.getString(5));
						calllogs.setProfileImageUrl(c.getString(6));
						calllogs.setQzId(c.getString(7));
						calllogs.setType(c.getInt(8));
						calllogs.setNotes(c.getString(9));
						calllogsList.add(calllogs);
						c.moveToNext();
					}
				}
			} catch (SQLException e) {
				FileUtil.addLog(e.toString(),"ERROR", CalllogDao.class, "CalllogDao", e);
			}finally{
				if(c != null){
					c.close();
				}
				dbReadWriteLock.readUnlock();
			}
		}
		return calllogsList;

	}

	/**
	 * 根据_id查询calllogsAnalysis
	 */
	public CalllogsByAnalysis getCalllogsByAnalysisByID(String _id) {
		// The result stays null when no row matches or when an SQLException occurs.
		Cursor c = null;
			CalllogsByAnalysis calllogsByAnalysis=null;
			try {
				dbReadWriteLock.readLock();
				c = db.query(
						"calllogs_by_analysis",
						CalllogDBHelper.logsAnalysis_projection,
						"_id" + "=?", new String[] { String.valueOf(_id) },
						null, null, null);
				if (c.moveToFirst()) {
					calllogsByAnalysis = new CalllogsByAnalysis();
					// Indices 0 to 8 follow CalllogDBHelper.logsAnalysis_projection.
					// getCalllogsByAnalysis reads the same columns in the same order, so both must
					// change together.
					calllogsByAnalysis.setId(c
							.getString(0));
					calllogsByAnalysis.setDate(c
							.getLong(1));
					calllogsByAnalysis.setType(c
							.getInt(2));
					calllogsByAnalysis.setCountCalls(c
							.getInt(3));
					calllogsByAnalysis.setQzId(c
							.getString(4));
					calllogsByAnalysis.setLineNumber(c
							.getString(5));
					calllogsByAnalysis.setName(c
							.getString(6));
					calllogsByAnalysis.setProfileImageUrl(c
							.getString(7));
					calllogsByAnalysis.setChineseNameCode(c
							.getString(8));
				}
			} catch (SQLException e) {
				FileUtil.addLog(e.toString(),"ERROR", CalllogDao.class, "CalllogDao", e);
			}finally{
				if(c != null){
					c.close();
				}
				dbReadWriteLock.readUnlock();
			}
			return calllogsByAnalysis;
	}
	
	/**
	 * 查询所有calllogsAnalysis, 按日期倒序
	 */
	public List<CalllogsByAnalysis> getCalllogsByAnalysis() {
		// The list is never null; it is empty when the table has no rows or the query throws an
		// SQLException.
		List<CalllogsByAnalysis> calllogsByAnalysisList = new ArrayList<CalllogsByAnalysis>();
		CalllogsByAnalysis calllogsByAnalysis = null;
		Cursor c = null;
		try {
			dbReadWriteLock.readLock();
			c = db.query("calllogs_by_analysis",
					CalllogDBHelper.logsAnalysis_projection, null, null, null,
					null, "date" + " desc");
			if (c.moveToFirst()) {
				for (int i = 0; i < c.getCount(); i++) {
					calllogsByAnalysis = new CalllogsByAnalysis();
					calllogsByAnalysis
							.setId(c.getString(0));
					calllogsByAnalysis.setDate(c
							.getLong(1));
					calllogsByAnalysis
							.setType(c.getInt(2));
					calllogsByAnalysis
							.setCountCalls(c.getInt(3));
					calllogsByAnalysis.setQzId(c
							.getString(4));
					calllogsByAnalysis
							.setLineNumber(c.getString(5));
					calllogsByAnalysis.setName(c
							.getString(6));
					calllogsByAnalysis
							.setProfileImageUrl(c.getString(7));
					calllogsByAnalysis.setChineseNameCode(c
							.getString(8));
					calllogsByAnalysisList.add(calllogsByAnalysis);
					c.moveToNext();
				}
			}
		} catch (SQLException e) {
			FileUtil.addLog(e.toString(),"ERROR", CalllogDao.class, "CalllogDao", e);
		}finally{
			if(c != null){
				c.close();
			}
			dbReadWriteLock.readUnlock();
		}
		return calllogsByAnalysisList;
	}
	
	/** 插入CallLogs */
	public void insertCallLogs(ContentValues calllogsToInsert) {
		try{
			dbReadWriteLock.writeLock();
			// The row id returned by insert is discarded, so callers get no signal whether the row
			// was written.
			db.insert("calllogs", null, calllogsToInsert);
		}catch (Exception e) {
			FileUtil.addLog(e.toString(),"ERROR", CalllogDao.class, "CalllogDao", e);
		}finally{
			dbReadWriteLock.writeUnlock();
		}
	}

	/** 插入(替换)CallLogsAnalysis */
	public void replseCallLogs(ContentValues calllogs) {
		try{
			dbReadWriteLock.writeLock();
			// Unlike insert, a conflict on a unique constraint deletes the existing row and
			// inserts this one, so columns missing from calllogs take their defaults.
			db.replace("calllogs_by_analysis", null, calllogs);
		}catch (Exception e) {
			FileUtil.addLog(e.toString(),"ERROR", CalllogDao.class, "CalllogDao", e);
		}finally{
			dbReadWriteLock.writeUnlock();
		}
	}
	/**
	 * 更新calllogsAnalysis的日期、类型和通话次数
	 * 
	 * @param calllogsByAnalysis
	 */
	public void updateCalllog(CalllogsByAnalysis calllogsByAnalysis) {
		// Only date, type and countcalls are rewritten for the row whose _id matches. Other
		// columns are left as they are, and nothing is inserted when no row matches.
		try{
			dbReadWriteLock.writeLock();
			ContentValues cv = new ContentValues();
			cv.put("date",
					calllogsByAnalysis.getDate());
			cv.put("type",
					calllogsByAnalysis.getType());
			cv.put("countcalls",
					calllogsByAnalysis.getCountCalls());

			db.update("calllogs_by_analysis", cv,
					"_id" + " = ?",
					new String[] { calllogsByAnalysis.getId() });
		}catch (Exception e) {
			// A null argument throws a NullPointerException when the ContentValues are built; it
			// is caught and logged here.
			FileUtil.addLog(e.toString(),"ERROR", CalllogDao.class, "CalllogDao", e);
		}finally{
			dbReadWriteLock.writeUnlock();
		}
			
	}
	
}
