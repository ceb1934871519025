/*
 * Keeps an in-memory copy of the phone's contacts and keeps the server's copy of the address book
 * in step with it. init starts InitContactDataTask, which reads the system contacts off the main
 * thread and compares them with the rows in contact_db. Back on the main thread it swaps in the
 * new list and lookup maps, marks friend numbers and notifies both listeners. When anything
 * changed, or the server has no book yet, UploadContactDataTask sends the per-number differences
 * and, only on success, writes the row differences to contact_db and sets the preference flag.
 * initDAO must run before init for the saved book to be used; deinit closes the dao and empties
 * all state.
 */
package com.bellavia.uc.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.database.dao.ContactDao;
import com.bellavia.uc.database.dao.SysContactDao;
import com.bellavia.uc.entity.ContactUser;
import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.listener.ContactMgrListener;
import com.bellavia.util.FileUtil;
import com.bellavia.util.StringConvertUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录管理器
 * <p>
 * Holds the phone's contacts (read through SysContactDao) and which of their numbers belong to
 * friends. contact_db (ContactDao) keeps the address book as last told to the server; the
 * differences are uploaded as the "addr" account's friends with HttpMgr.friendUpdate.
 */
public class ContactMgr {

	Context context;
	UCManagerApp application;
	ContactDao dao;
	SharedPreferences sharedPreferences;

	/** 联系人界面接口 */
	ContactMgrListener resultListener;
	/** 通话记录界面接口 */
	ContactMgrListener calllogContactMgrListener;

	/** 手机联系人，按名字排序 */
	private List<ContactUser> contactList = new ArrayList<ContactUser>();
	/**
	 * contactId -> the same ContactUser objects held in contactList, rebuilt together with it in
	 * onPostExecute.
	 */
	private Map<String, ContactUser> contactIdMap = new HashMap<String, ContactUser>();
	/** Maps of the last read, filled by SysContactDao. */
	private Map<String, Integer> numberTypeMap = new HashMap<String, Integer>();
	private Map<String, String> numberMatchContactIdMap = new HashMap<String, String>();
	private Map<String, String> contactIdPhotoIdMap = new HashMap<String, String>();

	/**
	 * Set true only in InitContactDataTask.onPostExecute after the lists are swapped, and false
	 * again in deinit; updateContactDataIsReg notifies listeners only while it is true.
	 */
	private Boolean isDataInited = false;

	public ContactMgr(UCManagerApp application) {
		this.context = application.getApplicationContext();
		this.application = application;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Without a dao, InitContactDataTask compares against an empty list, so every contact counts
	 * as added, and nothing is written to contact_db after an upload.
	 */
	public void initDAO(String qzId) {
		if (TextUtils.isEmpty(qzId)) {
			dao = new ContactDao(context);
		} else {
			dao = new ContactDao(context, qzId);
		}
	}

	/**
	 * Reads the phone's contacts, then tells the server what changed.
	 */
	public void init() {
		// AsyncTask.execute must be called on the main thread; the task's onPreExecute reads the
		// preference flag there.
		new InitContactDataTask().execute();
	}

	public void deinit() {
		if (dao != null) {
			dao.close();
			dao = null;
		}
		isDataInited = false;
		contactList.clear();
		contactIdMap.clear();
		// New empty maps are assigned instead of clearing, so maps handed out earlier by the
		// getters keep their contents.
		numberTypeMap = new HashMap<String, Integer>();
		numberMatchContactIdMap = new HashMap<String, String>();
		contactIdPhotoIdMap = new HashMap<String, String>();
	}

	public void setResultListener(ContactMgrListener listener) {
		this.resultListener = listener;
	}

	public void setcalllogContactMgrListener(ContactMgrListener listener) {
		this.calllogContactMgrListener = listener;
	}

	public Boolean getIsDataInited() {
		return isDataInited;
	}

	/**
	 * The live list; callers only read it.
	 */
	public List<ContactUser> getContactList() {
		return contactList;
	}

	/**
	 * Contacts with a number and none of whose numbers belongs to a friend.
	 */
	public List<ContactUser> GetInviteContactData() {
		List<ContactUser> list = new ArrayList<ContactUser>();
		for (ContactUser user : contactList) {
			// qzIdMap stays empty when updateContactDataIsReg found no friend account for any of
			// the contact's numbers.
			if (user.getNumberList().size() > 0 && user.getQzIdMap().size() == 0) {
				list.add(user);
			}
		}
		return list;
	}

	/**
	 * null when no phone contact has that id.
	 */
	public ContactUser getContactUserById(String contactId) {
		if (contactId == null) {
			return null;
		}
		return contactIdMap.get(contactId);
	}

	/**
	 * Photo id of the contact owning the number whose phone uid is given; null or "" when none.
	 */
	public String getContactPhotoId(String addrUid) {
		// The map's keys are phone uids of numbers, so callers pass the uid, not the raw number.
		String contactId = numberMatchContactIdMap.get(addrUid);
		if (TextUtils.isEmpty(contactId)) {
			return "";
		}
		return contactIdPhotoIdMap.get(contactId);
	}

	/** StringConvertUtil.getPhoneUid(number) -> contactId */
	public Map<String, String> getNumberUidMatchContactIdMap() {
		return numberMatchContactIdMap;
	}

	/** number -> ContactsContract Phone.TYPE */
	public Map<String, Integer> getNumberTypeMap() {
		return numberTypeMap;
	}

	/**
	 * false: the server holds no address book for this account yet, so the next upload sends the
	 * whole book and clears the old data.
	 */
	public void setHasContactWeiboCallData(boolean hasData) {
		// commit writes synchronously, so the flag is stored before the next init reads it.
		sharedPreferences.edit().putBoolean("hasContactWeiboCallData", hasData).commit();
	}

	public boolean getHasContactWeiboCallData() {
		return sharedPreferences.getBoolean("hasContactWeiboCallData", false);
	}

	/**
	 * Marks each contact number that is a friend's address-book account with the friend's qzId.
	 */
	public void updateContactDataIsReg() {
		FriendMgr friendMgr = application.getFriendMgr();
		for (ContactUser user : contactList) {
			for (String number : user.getNumberList()) {
				// Friends are looked up by the "addr" account type and the number's phone uid, the
				// same uid that InitContactDataTask puts in the upload.
				String qzId = friendMgr.getQzIdByWeiBoAcc("addr", StringConvertUtil.getPhoneUid(number));
				if (TextUtils.isEmpty(qzId)) {
					// Removing the entry keeps a number that stopped being a friend from staying
					// marked after an earlier call.
					user.removeQzIdMapItem(number);
				} else {
					user.putQzIdMapItem(number, qzId);
				}
			}
		}
		// Before the first read completes, the listeners are not told, since contactList is still
		// empty.
		if (isDataInited) {
			notifyListeners();
		}
	}

	public void clearAllDbContact() {
		new ClearAllDbContactTask().execute();
	}

	public void bindImageView(ImageView imageView, String photoId, Bitmap background) {
		// A photo id that is null, empty or 0 falls back to the background bitmap.
		long contactPhotoId = 0;
		if (!TextUtils.isEmpty(photoId)) {
			contactPhotoId = Long.parseLong(photoId);
		}
		if (contactPhotoId > 0) {
			application.getProfileImageMgr().bindImageViewWithContact(imageView, contactPhotoId, background);
		} else {
			imageView.setImageBitmap(background);
		}
	}

	private void notifyListeners() {
		if (resultListener != null) {
			resultListener.returnContactData();
		}
		if (calllogContactMgrListener != null) {
			calllogContactMgrListener.returnContactData();
		}
	}

	/**
	 * uid -> name of every number in the list; numbers stored as "a, b" are trimmed.
	 */
	private static Map<String, String> getUidNameMap(List<ContactUser> list) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (ContactUser user : list) {
			for (String number : user.getNumberList()) {
				// Brackets are stripped first, e.g. "[123]" becomes "123" before its uid is taken.
				// A later number with the same uid overwrites the earlier name, and the
				// LinkedHashMap keeps first-insertion order.
				number = number.replace("[", "").replace("]", "").trim();
				if (!TextUtils.isEmpty(number)) {
					map.put(StringConvertUtil.getPhoneUid(number), user.getName());
				}
			}
		}
		return map;
	}

	/**
	 * 读取手机联系人并与上次上传的通讯录比较
	 */
	class InitContactDataTask extends AsyncTask<Object, Object, Object> {

		SysContactDao sysContactDao;
		List<ContactUser> sysList;
		/** Rows for contact_db, by action added / updated / removed. */
		List<ContactUser> changeList = new ArrayList<ContactUser>();
		/** Entries for HttpMgr.friendUpdate: uid, name, act. */
		List<Map<String, String>> uidAndNameMapList = new ArrayList<Map<String, String>>();
		boolean isClearPastData;

		@Override
		protected void onPreExecute() {
			// Read on the main thread before doInBackground; when the server has no book yet the
			// saved rows are ignored, so every phone contact is treated as added.
			isClearPastData = !getHasContactWeiboCallData();
		}

		@Override
		protected Object doInBackground(Object... params) {
			sysContactDao = new SysContactDao(context);
			sysList = sysContactDao.getContactUserListFromSys();
			// ContactUser is Comparable, and this sorted order is what contactList keeps.
			Collections.sort(sysList);

			List<ContactUser> dbList = new ArrayList<ContactUser>();
			if (dao != null && !isClearPastData) {
				dbList = dao.queryAllList();
			}
			// Keyed by contactId. Each match is removed from dbMap, so the entries left after the
			// loop are contacts deleted from the phone.
			Map<String, ContactUser> dbMap = new HashMap<String, ContactUser>();
			for (ContactUser user : dbList) {
				dbMap.put(user.getContactId(), user);
			}
			for (ContactUser user : sysList) {
				ContactUser old = dbMap.remove(user.getContactId());
				// Example: a contact present in both lists whose photo id alone changed is marked
				// USER_UPDATE, while one with identical name, numbers and photo id produces no
				// row.
				if (old == null) {
					user.setAction(ContactUser.USER_ADD);
					changeList.add(user);
				} else if (!TextUtils.equals(old.getName(), user.getName())
						|| !TextUtils.equals(old.getNumbers(), user.getNumbers())
						|| !TextUtils.equals(old.getPhotoId(), user.getPhotoId())) {
					user.setAction(ContactUser.USER_UPDATE);
					changeList.add(user);
				}
			}
			for (ContactUser old : dbMap.values()) {
				old.setAction(ContactUser.USER_ROMOVE);
				changeList.add(old);
			}

			// The server list is built per number uid, not per contact. A uid is sent as added
			// when it is new or its name changed, and as removed when no phone number has it any
			// more. Example: renaming a contact with one number sends one add entry with the new
			// name, and deleting it sends one remove.
			Map<String, String> newMap = getUidNameMap(sysList);
			Map<String, String> oldMap = getUidNameMap(dbList);
			for (Map.Entry<String, String> entry : newMap.entrySet()) {
				if (!entry.getValue().equals(oldMap.get(entry.getKey()))) {
					Map<String, String> uidAndNameMap = new HashMap<String, String>();
					uidAndNameMap.put("uid", entry.getKey());
					uidAndNameMap.put("name", entry.getValue());
					uidAndNameMap.put("act", ContactUser.USER_ADD);
					uidAndNameMapList.add(uidAndNameMap);
				}
			}
			for (Map.Entry<String, String> entry : oldMap.entrySet()) {
				if (!newMap.containsKey(entry.getKey())) {
					Map<String, String> uidAndNameMap = new HashMap<String, String>();
					uidAndNameMap.put("uid", entry.getKey());
					uidAndNameMap.put("name", entry.getValue());
					uidAndNameMap.put("act", ContactUser.USER_ROMOVE);
					uidAndNameMapList.add(uidAndNameMap);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The list is filled in place rather than replaced, so the reference returned by
			// getContactList stays valid.
			contactList.clear();
			contactList.addAll(sysList);
			contactIdMap.clear();
			for (ContactUser user : sysList) {
				contactIdMap.put(user.getContactId(), user);
			}
			// sysContactDao was created in doInBackground and filled these maps during that read.
			numberTypeMap = sysContactDao.getNumberTypeMap();
			numberMatchContactIdMap = sysContactDao.getNumberMatchContactIdMap();
			contactIdPhotoIdMap = sysContactDao.getContactIdPhotoIdMap();
			isDataInited = true;
			// notifies the listeners
			updateContactDataIsReg();

			// When the server has no book yet, the task runs even with no changes, so contact_db
			// is emptied and the flag is set even though there is nothing to send.
			if (changeList.size() > 0 || isClearPastData) {
				new UploadContactDataTask(changeList, uidAndNameMapList, isClearPastData).execute();
			}
		}
	}

	/**
	 * 上传通讯录变化；成功后才写入contact_db，失败时下次init重新比较
	 */
	class UploadContactDataTask extends AsyncTask<Object, Object, RetMsg> {

		List<ContactUser> changeList;
		List<Map<String, String>> uidAndNameMapList;
		boolean isClearPastData;

		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		String qzAddrUidTemp = "";
		String deviceIdTemp = "";

		UploadContactDataTask(List<ContactUser> changeList,
				List<Map<String, String>> uidAndNameMapList, boolean isClearPastData) {
			this.changeList = changeList;
			this.uidAndNameMapList = uidAndNameMapList;
			this.isClearPastData = isClearPastData;
		}

		@Override
		protected void onPreExecute() {
			// Account values are read on the main thread. Without a qzId, doInBackground returns a
			// fresh RetMsg without sending a request or touching contact_db.
			qzIdTemp = application.getAccountMgr().getQzId();
			qzCheckTokenTemp = application.getAccountMgr().getQzCheckToken();
			qzAddrUidTemp = application.getAccountMgr().getQzAddrUid();
			deviceIdTemp = application.getAccountMgr().getDeviceId();
		}

		@Override
		protected RetMsg doInBackground(Object... params) {
			RetMsg retMsg = new RetMsg();
			if (TextUtils.isEmpty(qzIdTemp)) {
				return retMsg;
			}
			// An unchanged book (or an empty one) needs no request.
			if (uidAndNameMapList.size() == 0) {
				retMsg.setMsgType("success");
			} else {
				retMsg = application.getHttpMgr().friendUpdate(qzIdTemp, qzCheckTokenTemp, "addr",
						qzAddrUidTemp, deviceIdTemp, uidAndNameMapList, isClearPastData, true);
			}
			// When the server book was reset, deleteAll before the batch write leaves contact_db
			// holding exactly what was just uploaded.
			if (retMsg.getMsgType().equals("success")) {
				if (dao != null) {
					if (isClearPastData) {
						dao.deleteAll();
					}
					dao.updateContactUserBatch(changeList);
				}
			} else {
				FileUtil.addLog("upload address book failed: " + retMsg.getErrorCode(), "ERROR",
						ContactMgr.class, "ContactMgr", null);
			}
			return retMsg;
		}

		@Override
		protected void onPostExecute(RetMsg retMsg) {
			if (retMsg.getMsgType().equals("success")) {
				// From now on init compares with contact_db instead of sending the whole book.
				setHasContactWeiboCallData(true);
				if (uidAndNameMapList.size() > 0) {
					// A friend sync runs only after a real request, so newly registered numbers
					// can then be marked.
					application.getFriendMgr().synchroFriendDataTask();
				}
			}
		}
	}

	class ClearAllDbContactTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the main thread and changes neither the preference flag nor the in-memory
			// lists.
			if (dao != null) {
				dao.deleteAll();
			}
			return null;
		}
	}
}
