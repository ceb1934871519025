/*
 * Keeps an in-memory list of call log groups (CalllogsByAnalysis) in step with a CalllogDao. Each
 * database read and write runs in an AsyncTask, and changes are reported through two listeners.
 * initDAO must run before init or any other call does real work, because every background step
 * returns early while the DAO is null; deinit closes the DAO and clears the list. insertCallLog
 * works out a display name and image, updates or adds a group, notifies the list listener, and
 * then writes both the group and the call. Missed calls can be pulled from the server, stored once
 * each, and acknowledged back to it.
 */
package com.bellavia.uc.manager;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.text.TextUtils;

import com.bellavia.uc.R;
import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.database.dao.CalllogDao;
import com.bellavia.uc.entity.Calllogs;
import com.bellavia.uc.entity.CalllogsByAnalysis;
import com.bellavia.uc.entity.ContactUser;
import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.listener.CalllogMgrListener;
import com.bellavia.util.FileUtil;
import com.bellavia.util.ObjectUtil;
import com.bellavia.util.StringConvertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class CalllogMgr {
	Context mContext;
	CalllogDao calllogDao;
	UCManagerApp application;
	QzAccountMgr accountMgr;

	CalllogMgrListener calllogMgrListener;
	CalllogMgrListener calllogDetialListener;

	/**
	 * Static locks shared by all instances: the first serializes the refresh, delete and
	 * server-fetch tasks, and the second serializes the group-replace-and-call-insert writes.
	 */
	private static Object synchroCalllogDataTaskLock = new Object();
	private static Object ReplseCalllogsByAnalysisTaskLock = new Object();

	/**
	 * Cached groups, newest first: insertCallLog adds new groups at index 0 and compares an
	 * incoming call only with index 0. A refresh refills this same list object, so holders of the
	 * list returned by getByAnalysisList see the new contents.
	 */
	private List<CalllogsByAnalysis> byAnalysisList;
	/**
	 * Set just before a refresh waits on its lock and cleared once it has read; a refresh that
	 * starts while this is set returns at once without loading.
	 */
	private boolean isSynchroCalllogDataTaskLockWait = false;
	/**
	 * Guards server fetches the same way: a second fetch started while one runs returns 0 without
	 * contacting the server.
	 */
	private boolean isNoCalllogsFetchRunning = false;
	/**
	 * Becomes true after the first successful refresh and false again on deinit.
	 */
	private boolean isLoad = false;

	public CalllogMgr(UCManagerApp app) {
		super();
		mContext = app.getApplicationContext();
		application = app;
		accountMgr = application.getAccountMgr();
		byAnalysisList = new ArrayList<CalllogsByAnalysis>();
	}

	/**
	 * A null or empty qzID opens the DAO with the context alone; otherwise the DAO is opened for
	 * that id.
	 */
	public void initDAO(String qzID) {
		if (TextUtils.isEmpty(qzID)) {
			calllogDao = new CalllogDao(mContext);
		} else {
			calllogDao = new CalllogDao(mContext, qzID);
		}
	}

	/**
	 * Only schedules a refresh; without a DAO from initDAO the task returns false and nothing is
	 * loaded.
	 */
	public void init() {
		this.refrseCallAnalysisLogs();
	}

	public void deinit() {
		if (null != calllogDao) {
			calllogDao.close();
			calllogDao = null;
		}
		isLoad = false;
		byAnalysisList.clear();
	}

	/**
	 * Reloads the grouped call log list from the database.
	 */
	public void refrseCallAnalysisLogs() {
		RefrseCalllogDataTask refrseCalllogsTask = new RefrseCalllogDataTask();
		refrseCalllogsTask.execute();
	}

	/**
	 * remove Call Logs by record CalllogsByAnalysis
	 * 
	 * @param calllogsByAnalysis
	 */
	public void removeCalllogsByAnalysisByEntity(
			CalllogsByAnalysis calllogsByAnalysis) {
		// The group leaves the cache at once, while the database delete runs later from a
		// serialized copy, so later changes to the original object do not reach the task.
		byAnalysisList.remove(calllogsByAnalysis);

		CalllogsByAnalysis temp = (CalllogsByAnalysis) ObjectUtil.copySerializableObj(calllogsByAnalysis);

		DelCalllogDataTask delCalllogTask = new DelCalllogDataTask();
		delCalllogTask.execute(temp);
	}

	public void removeAll() {
		byAnalysisList.clear();

		DelCalllogDataTask delCalllogTask = new DelCalllogDataTask();
		// A null group tells DelCalllogDataTask to delete every call log instead of one group.
		delCalllogTask.execute((CalllogsByAnalysis) null);
	}
	
	/**
	 * Queries the call logs belonging to one CalllogsByAnalysis entry.
	 * 
	 * @param analysisId
	 */
	public void getCalllogs(String analysisId) {
		GetCalllogsDataTask getCalllogTask = new GetCalllogsDataTask();
		getCalllogTask.execute(analysisId);
	}

	/**
	 * remove calllog
	 * 
	 * @param calllogs
	 * @param calllogList
	 */
	public void removeCalllogs(Calllogs calllogs,
			List<Calllogs> calllogList) {
		// calllogList is the caller's list of calls for one group and is changed in place.
		if (null == calllogList) {
			return;
		}

		calllogList.remove(calllogs);
		int size = calllogList.size();
		for (CalllogsByAnalysis analysis : byAnalysisList) {
			if (analysis.getId().equals(calllogs.getAnaysisiD())) {
				// If no calls remain, the whole group is deleted, which also removes this call's
				// rows through deleteCallLogByAns; otherwise only this call is deleted and the
				// group is rewritten.
				if (size == 0) {
					removeCalllogsByAnalysisByEntity(analysis);
				} else if (size > 0) {
					// The group's count, date and type come from the remaining list, with date and
					// type taken from its last element. Example: removing one of three calls
					// leaves size 2, so the count becomes 2 and the date comes from index 1.
					analysis.setCountCalls(calllogList.size());
					analysis.setDate(calllogList.get(size - 1).getDate());
					analysis.setType(calllogList.get(size - 1).getType());

					CalllogsByAnalysis temp = (CalllogsByAnalysis) ObjectUtil
							.copySerializableObj(analysis);
					UpdateCalllogsByAnalysis taskUpdateCalllogsByAnalysis = new UpdateCalllogsByAnalysis();
					taskUpdateCalllogsByAnalysis.execute(temp);
					
					DelCalllogsDataTask delCalllogsTask = new DelCalllogsDataTask();
					delCalllogsTask.execute(calllogs);
				}

				break;
			}
		}

		// The listener is notified even when no cached group matches the call's group id.
		if (null != calllogMgrListener) {
			calllogMgrListener.returnCalllogData();
		}
	}
	
	/**
	 * Updates the notes of a call log.
	 * 
	 * @param calllogs
	 */
	public void insertNotes(Calllogs calllogs) {
		CalllogsUpdateNotesDataTask task = new CalllogsUpdateNotesDataTask();
		task.execute(calllogs);
	}
	
	/**
	 * args must hold "date" and "type", because they are unboxed below; if the line number is
	 * empty, the method returns before anything is read, counted or written.
	 */
	public void insertCallLog(ContentValues args) {
		String lineNumber = (String) args.get("lineNumber");
		
		if(TextUtils.isEmpty(lineNumber)){
			return;
		}
		long date = (Long) args.get("date");
		String analysisId =  (String) args.get("anaysisiD");
		String name =  (String) args.get("name");
		String headImage = (String) args.get("profileImageUrl");
		String qzId =  (String) args.get("qzId");
		int type =  (Integer) args.get("type");
		String code = "";
		Friend friend = null;

		// Missed call: bump the missed-call counter, notify, and tell the server it was received
		if (type == CallLog.Calls.MISSED_TYPE) {
			// The missed-call counter and notification are updated before the server is told the
			// call was received.
			int num = application.getAccountMgr().getQzNoCallNumber();
			application.getAccountMgr().setQzNoCallNumber(++num);
			application.getNotificationMgr().showNotification();

			JSONArray arrayIds = new JSONArray();
			arrayIds.put((String) args.get("call_id"));
			application.getHttpMgr().removeNocall(
					application.getAccountMgr().getQzId(),
					application.getAccountMgr().getQzCheckToken(),
					arrayIds.toString());
		}

		if(!TextUtils.isEmpty(lineNumber)){
			friend = application.getFriendMgr().getFirendByLineNumber(
					lineNumber);
		}

		// The pattern matches names made only of digits, so a name that is really a number is
		// looked up as a phone contact. When a contact is found, the image is cleared and the
		// contact's name and code are used.
		Pattern pattern = Pattern.compile("[0-9]*");
		if (friend != null) {
			qzId = friend.getQzId();
			headImage = friend.getProfileImageUrl();
			code = friend.getChineseNameCode();
			name = friend.getName();
		} else if (!TextUtils.isEmpty(name)) {
			if (pattern.matcher(name).matches()) {
				String contactUserId = application
						.getContactMgr()
						.getNumberUidMatchContactIdMap()
						.get(StringConvertUtil.getPhoneUid(name));
				ContactUser contactUser = application.getContactMgr()
						.getContactUserById(contactUserId);
				if (contactUser != null) {
					headImage = "";
					code = contactUser.getChineseNameCode();
					name = contactUser.getName();
				}
			} 
		}
		// With no name from the args, a friend or a contact, both name and code fall back to the
		// line number.
		if (TextUtils.isEmpty(name)) {
			name = lineNumber;
			code = lineNumber;
		}

		// Decoding happens after that fallback, so a name copied from the line number keeps its
		// escaped form while the stored line number is decoded; for example, "%2B123" becomes
		// "+123".
		lineNumber = Uri.decode(lineNumber);
		// meeting
		if (name != null && name.equals("Conference") && lineNumber != null
				&& lineNumber.startsWith("####")) {
			name = mContext.getResources().getString(R.string.meeting)
					+ lineNumber.replace("####", "");
		}
		// args is completed here into the row for the individual call.
		args.put("notes", "");
		args.put("qzId", qzId);
		args.put("name", name);
		args.put("profileImageUrl", headImage);

		ContentValues cv = new ContentValues();
		CalllogsByAnalysis byAnalysisOld;
		CalllogsByAnalysis calllogsByAnalysis;
		// Only the newest group is compared. For calls from A, then B, then A, the second A call
		// gets a new group, and the cache becomes [A, B, A].
		if (byAnalysisList.size() > 0) {
			byAnalysisOld = byAnalysisList.get(0);
			// A repeat call is attached to the existing group by rewriting its anaysisiD. The
			// group's date, type and count are updated in memory, and the whole group is copied
			// into cv for the replace.
			if (byAnalysisOld.getLineNumber().equals(lineNumber)) {
				args.put("anaysisiD", byAnalysisOld.getId());

				byAnalysisOld.setDate(date);
				byAnalysisOld.setType(type);
				int countcalls = byAnalysisOld.getCountCalls();
				countcalls += 1;
				byAnalysisOld.setCountCalls(countcalls);

				cv.put("_id", byAnalysisOld.getId());
				cv.put("date", byAnalysisOld.getDate());
				cv.put("type", byAnalysisOld.getType());
				cv.put("countcalls", byAnalysisOld.getCountCalls());
				cv.put("qzId", byAnalysisOld.getQzId());
				cv.put("lineNumber", byAnalysisOld.getLineNumber());
				cv.put("name", byAnalysisOld.getName());
				cv.put("profileImageUrl",
						byAnalysisOld.getProfileImageUrl());
				cv.put("chineseNameCode", byAnalysisOld.getChineseNameCode());
			} else {
				cv.put("_id", analysisId);
				cv.put("date", date);
				cv.put("type", type);
				cv.put("countcalls", 1);
				cv.put("qzId", qzId);
				cv.put("lineNumber", lineNumber);
				cv.put("name", name);
				cv.put("profileImageUrl", headImage);
				cv.put("chineseNameCode", code);

				calllogsByAnalysis = new CalllogsByAnalysis();
				calllogsByAnalysis.setId(analysisId);
				calllogsByAnalysis.setDate(date);
				calllogsByAnalysis.setType(type);
				calllogsByAnalysis.setCountCalls(1);
				calllogsByAnalysis.setQzId(qzId);
				calllogsByAnalysis.setLineNumber(lineNumber);
				calllogsByAnalysis.setName(name);
				calllogsByAnalysis.setProfileImageUrl(headImage);
				calllogsByAnalysis.setChineseNameCode(code);

				// New groups go to the front to keep the newest-first order that the comparison
				// above relies on.
				byAnalysisList.add(0, calllogsByAnalysis);
			}
		} else {
			cv.put("_id", analysisId);
			cv.put("date", date);
			cv.put("type", type);
			cv.put("countcalls", 1);
			cv.put("qzId", qzId);
			cv.put("lineNumber", lineNumber);
			cv.put("name", name);
			cv.put("profileImageUrl", headImage);
			cv.put("chineseNameCode", code);

			calllogsByAnalysis = new CalllogsByAnalysis();
			calllogsByAnalysis.setId(analysisId);

			calllogsByAnalysis.setDate(date);
			calllogsByAnalysis.setType(type);
			calllogsByAnalysis.setCountCalls(1);
			calllogsByAnalysis.setQzId(qzId);
			calllogsByAnalysis.setLineNumber(lineNumber);
			calllogsByAnalysis.setName(name);
			calllogsByAnalysis.setProfileImageUrl(headImage);
			calllogsByAnalysis.setChineseNameCode(code);

			byAnalysisList.add(0, calllogsByAnalysis);
		}

		// The listener fires from the in-memory list before the database write has run.
		if (calllogMgrListener != null) {
			calllogMgrListener.returnCalllogData();
		}
		ReplseCalllogsTask replseCalllogsTask = new ReplseCalllogsTask();
		// Order matters: the group row is params[0] and the call row is params[1] in
		// ReplseCalllogsTask.
		replseCalllogsTask.execute(cv, args);
	}

	/**
	 * Fetches missed calls from the server, stores new ones and reports them as received.
	 */
	public void getNocallFromServer() {
		GetNOCalllogsDataTask task = new GetNOCalllogsDataTask();
		task.execute();
	}

	public List<CalllogsByAnalysis> getByAnalysisList() {
		// Recreates the list if it is null, so callers always get a non-null list.
		if (null == byAnalysisList) {
			byAnalysisList = new ArrayList<CalllogsByAnalysis>();
		}
		return byAnalysisList;
	}

	public void setByAnalysisList(List<CalllogsByAnalysis> byAnalysisList) {
		// A null argument is replaced by a new empty list, so byAnalysisList never becomes null
		// here.
		byAnalysisList = byAnalysisList == null ? new ArrayList<CalllogsByAnalysis>()
				: byAnalysisList;
		this.byAnalysisList = byAnalysisList;
	}

	public CalllogMgrListener getCalllogMgrListener() {
		return calllogMgrListener;
	}

	public void setCalllogMgrListener(
			CalllogMgrListener calllogMgrListener) {
		this.calllogMgrListener = calllogMgrListener;
	}

	public boolean isLoad() {
		return isLoad;
	}

	public void setLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}

	public CalllogMgrListener getCalllogDetialListener() {
		return calllogDetialListener;
	}

	public void setCalllogDetialListener(
			CalllogMgrListener calllogDetialListener) {
		this.calllogDetialListener = calllogDetialListener;
	}

	// ===========Inner Class===========//
	class RefrseCalllogDataTask extends AsyncTask<Object, Object, Object> {
		List<CalllogsByAnalysis> tempList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Object... params) {
			if (null == calllogDao) {
				return false;
			}

			if (isSynchroCalllogDataTaskLockWait) {
				return false;
			}

			isSynchroCalllogDataTaskLockWait = true;
			// Shares its lock with the delete and server-fetch tasks, so a reload never reads in
			// the middle of a delete or a fetch.
			synchronized (synchroCalllogDataTaskLock) {
				FileUtil.addLog("CalllogMgr-RefrseCalllogDataTask",
						"DEBUG", CalllogMgr.class, "CalllogMgr", null);

				if (null != calllogDao) {
					tempList = calllogDao.getCalllogsByAnalysis();
				}

				isSynchroCalllogDataTaskLockWait = false;
			}

			// A null result from the DAO yields false, which leaves the cached list and isLoad
			// unchanged.
			return null != tempList;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Every path of doInBackground returns a Boolean, so this cast holds.
			Boolean ret = (Boolean) result;
			if (ret) {
				isLoad = true;
				if (null != byAnalysisList) {
					// Clearing and refilling keeps the same list object that other code may hold.
					byAnalysisList.clear();
					byAnalysisList.addAll(tempList);
				}

				// tempList can be cleared because addAll has already copied its elements into
				// byAnalysisList.
				if (null != tempList) {
					tempList.clear();
					tempList = null;
				}

				if (null != calllogMgrListener) {
					calllogMgrListener.returnCalllogData();
				}
			}

		}
	}

	class ReplseCalllogsTask extends AsyncTask<ContentValues, Object, Object> {
		@Override
		protected Object doInBackground(ContentValues... params) {
			if (null == calllogDao) {
				return false;
			}

			// Replaces the group row first and then inserts the call row, both under one lock so
			// that two inserts do not interleave their writes.
			synchronized (ReplseCalllogsByAnalysisTaskLock) {
				ContentValues cv0 = params[0];
				ContentValues cv1 = params[1];

				FileUtil.addLog(
						"CalllogMgr-replseCallLogs-CalllogsByAnalysis-ContentValues="
								+ cv0.toString(), "DEBUG",
						CalllogMgr.class, "CalllogMgr", null);

				calllogDao.replseCallLogs(cv0);
				calllogDao.insertCallLogs(cv1);
			}

			return true;
		}
	}

	class UpdateCalllogsByAnalysis extends
			AsyncTask<CalllogsByAnalysis, Object, Object> {
		@Override
		protected Object doInBackground(CalllogsByAnalysis... params) {
			if (null == calllogDao) {
				return false;
			}
			CalllogsByAnalysis calllogs = params[0];
			// Writes the copied group after one call is removed; this runs outside either lock.
			calllogDao.updateCalllog(calllogs);

			return true;
		}
	}

	class DelCalllogDataTask extends
			AsyncTask<CalllogsByAnalysis, Object, Object> {
		@Override
		protected Object doInBackground(CalllogsByAnalysis... params) {
			if (null == calllogDao) {
				return false;
			}

			// Holds the refresh lock so that a delete and a reload cannot overlap.
			synchronized (synchroCalllogDataTaskLock) {
				CalllogsByAnalysis temp = params[0];
				if (null == temp) {
					calllogDao.deleteAllCallLog();
				} else {
					calllogDao.deleteCallLogByAns(temp.getId());
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean ret = (Boolean) result;
			// Logs the result for both a full clear and a single-group delete.
			FileUtil.addLog("CalllogMgr-removeAll--" + ret, "DEBUG",
					CalllogMgr.class, "CalllogMgr", null);
		}
	}
	
	class DelCalllogsDataTask extends
			AsyncTask<Calllogs, Object, Object> {
		@Override
		protected Object doInBackground(Calllogs... params) {
			if (null == calllogDao) {
				return false;
			}
			Calllogs calllogs = params[0];
			// Deletes only the rows for this call's call id.
			calllogDao.deleteCallLogs(calllogs.getCall_id());

			return true;
		}
	}
		
	class GetCalllogsDataTask extends AsyncTask<String, Object, Object> {
		List<Calllogs> tempCalllogList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(String... params) {
			if (null == calllogDao) {
				return false;
			}

			tempCalllogList = calllogDao.getCallLog(params[0]);

			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean ret = (Boolean) result;
			if (ret && null != tempCalllogList) {
				if (null != calllogDetialListener) {
					// The list is cleared right after the callback, so a listener that keeps it
					// must copy it first.
					calllogDetialListener.returnCalllogs(tempCalllogList);
				}
				tempCalllogList.clear();
				tempCalllogList = null;
			}
		}
	}

	class GetNOCalllogsDataTask extends AsyncTask<String, Object, Integer> {
		String qzIdTemp = "";
		String qzCheckTokenTemp = "";

		@Override
		protected void onPreExecute() {
			// The account id and token are read on the UI thread before the background fetch uses
			// them.
			qzIdTemp = application.getAccountMgr().getQzId();
			qzCheckTokenTemp = application.getAccountMgr()
					.getQzCheckToken();
		}

		@Override
		protected Integer doInBackground(String... params) {
			if (null == calllogDao) {
				// A missing DAO returns null, and the empty onPostExecute ignores it.
				return null;
			}

			if (isNoCalllogsFetchRunning) {
				return 0;
			}

			isNoCalllogsFetchRunning = true;
			synchronized (synchroCalllogDataTaskLock) {
				int noCallCount = 0;
				List<ContentValues> cvlist = (List<ContentValues>) application
						.getHttpMgr().getSystemNocallList(qzIdTemp,
								qzCheckTokenTemp).getObject();

				if (cvlist != null && cvlist.size() > 0) {
					JSONArray arrayIds = new JSONArray();
					int count = 0;
					for (ContentValues cv : cvlist) {
						try {
							String call_id = (String) cv.get("call_id");
							count = calllogDao
									.getNoCallCallLogsCount(call_id);
							// Only call ids with no stored row are inserted, but every id that
							// reaches the put is acknowledged. An entry that throws is logged and
							// skipped before its id is added.
							if (count == 0) {
								// insertCallLog runs on this background thread; for a missed-type
								// entry it also bumps the counter, shows a notification and sends
								// its own single-id acknowledgement.
								insertCallLog(cv);
								noCallCount++;
							}
							arrayIds.put(call_id);
						} catch (Exception e) {
							FileUtil.addLog(e.toString(), "ERROR",
									CalllogMgr.class, "CalllogMgr", e);
						}
					}
					FileUtil.addLog(
							"GetNOCalllogsDataTask-doInBackground-noCallCount="
									+ noCallCount + " || arrayIds="
									+ arrayIds.toString(), "DEBUG",
							CalllogMgr.class, "CalllogMgr", null);
					// One batched acknowledgement covers every id collected above, including calls
					// that were already stored.
					application.getHttpMgr().removeNocall(qzIdTemp,
							qzCheckTokenTemp, arrayIds.toString());
					cvlist.clear();
				}

				isNoCalllogsFetchRunning = false;
				return noCallCount;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
		}
	}
	
	class CalllogsUpdateNotesDataTask extends
			AsyncTask<Calllogs, Object, Object> {
		private String callId = "";
		private String notes = "";
		List<Calllogs> tempCalllogList;
		
		@Override
		protected Object doInBackground(Calllogs... params) {
			if (null == calllogDao) {
				return false;
			}
			Calllogs calllogs = params[0];
			callId = calllogs.getCall_id();
			notes = calllogs.getNotes();
			// Reloads the group's calls only if the notes update succeeded; a failed update
			// returns false, so nothing is sent to the detail listener.
			boolean isdone = calllogDao.updateCallLogsOnNotes(calllogs.getCall_id(), calllogs.getNotes());
			if(isdone){
				tempCalllogList = calllogDao.getCallLog(calllogs.getAnaysisiD());
			}
			return isdone;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			Boolean ret = (Boolean) result;
			if (ret && null != tempCalllogList) {
				if (null != calllogDetialListener) {
					calllogDetialListener.returnCalllogs(tempCalllogList);
				}
				tempCalllogList.clear();
				tempCalllogList = null;
			}
			callId = null;
			notes = null;
		}	
	}
	
}
