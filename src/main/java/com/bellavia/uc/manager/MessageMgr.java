/*
 * Keeps an in-memory list of chat sessions, each with its most recent messages, and mirrors
 * changes to a MessageDao database through AsyncTasks. Incoming chat messages enter through
 * OnReceiveChatMessage, move to the Handler's thread and go through addMsg. Messages that arrive
 * before the initial load finishes are buffered in addTalkMessageList and merged in once
 * InitTalkSessionDataTask completes. Outgoing text is sent through ChatClient, while file messages
 * are uploaded first and sent afterwards. initDAO must run before init, because every database
 * task returns early while dao is null, and deinit closes the DAO and clears the shared state.
 */
package com.bellavia.uc.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bellavia.uc.R;
import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.database.dao.MessageDao;
import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.uc.entity.TalkSession;
import com.bellavia.uc.extension.FileExtension;
import com.bellavia.uc.listener.MessageMgrListener;
import com.bellavia.util.FileUtil;
import com.bellavia.util.ObjectUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageMgr {

	/**
	 * The what code that mHandler dispatches to addMsg.
	 */
	public static final int MSG_WHAT_NEW_CHAT_MESSAGE = 1;
	/**
	 * Number of messages loaded per session at start-up, and the size resetTalkMessageList trims a
	 * session back to.
	 */
	public static final int FIRST_LIMIT_SIZE = 10;
	public static final File PHOTO_DIR = new File(
			"/sdcard/bellavia-net/weibocall/profile_img/");
	Context context;

	UCManagerApp application;
	FriendMgr friendMgr;
	HttpMgr httpMgr;
	QzAccountMgr accountMgr;
	ChatClient chatClient;

	MessageDao dao;
	/**
	 * Re-sorted with Collections.sort after changes. Each session's message list keeps the newest
	 * message at index 0: updateSessionList inserts at 0, and removeTalkMessages reads index 0 as
	 * the latest content.
	 */
	private List<TalkSession> sessionList;
	/**
	 * Created lazily, this list holds messages received while ifinitMsg is still false.
	 */
	private List<TalkMessage> addTalkMessageList;
	MessageMgrListener msgActivityListener;
	MessageMgrListener resultListener;
	MessageMgrListener applyFriendListener;
	MessageMgrListener systemMsgListener;
	/**
	 * These locks are static, so they are shared by all MessageMgr instances. TaskLock guards the
	 * initial load, TaskUpdateLock serializes session replacement and read-state writes, and
	 * TaskPageGetLock guards paging queries.
	 */
	private static Object TaskLock = new Object();
	private static Object TaskUpdateLock = new Object();
	private static Object TaskPageGetLock = new Object();

	/**
	 * Created without an explicit Looper, so it is bound to the thread that constructs MessageMgr.
	 * OnReceiveChatMessage routes through it so that addMsg and the shared lists are touched on
	 * that thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_NEW_CHAT_MESSAGE:
				TalkMessage talkMsg = (TalkMessage) msg.obj;
				addMsg(talkMsg);
				break;
			}

		}

	};

	/**
	 * Set to true only in InitTalkSessionDataTask.onPostExecute after a successful load, and reset
	 * by deinit.
	 */
	boolean ifinitMsg = false;

	/**
	 * Caches the application's collaborators. The DAO is not created here, so initDAO must be
	 * called before any database task does work.
	 */
	public MessageMgr(UCManagerApp app) {
		context = app.getApplicationContext();
		application = app;
		friendMgr = application.getFriendMgr();
		httpMgr = application.getHttpMgr();
		accountMgr = application.getAccountMgr();
		chatClient = application.getChatClient();
		sessionList = new ArrayList<TalkSession>();
	}

	/**
	 * A null or empty qzId selects the MessageDao constructor without an account id; otherwise the
	 * DAO is opened for that qzId.
	 */
	public void initDAO(String qzId) {
		if (TextUtils.isEmpty(qzId)) {
			dao = new MessageDao(context);
		} else {
			dao = new MessageDao(context, qzId);
		}
	}

	/**
	 * Starts the asynchronous load. Until it finishes, addMsg buffers instead of merging.
	 */
	public void init() {
		initTalkSessionData();

	}

	/**
	 * Setting dao to null makes every task that is still queued return early in doInBackground.
	 * The listeners stay registered.
	 */
	public void deinit() {
		if (dao != null) {
			dao.close();
			dao=null;
		}
		ifinitMsg = false;
		sessionList.clear();
		if (addTalkMessageList != null) {
			addTalkMessageList.clear();
		}
	}

	public void setResultListener(MessageMgrListener listener) {
		this.resultListener = listener;
	}

	/**
	 * Session uid of the conversation currently shown. All three setters below write it, so
	 * whichever is called last wins; addMsg compares incoming session uids against it.
	 */
	private String qzId = "";

	public void setRefshMsgListener(MessageMgrListener listener, String qzId) {
		this.msgActivityListener = listener;
		this.qzId = qzId;

	}

	public void setApplyFriendListenr(MessageMgrListener listener, String qzId) {
		this.applyFriendListener = listener;
		this.qzId = qzId;
	}

	public void setSystemMsgListenerListenr(MessageMgrListener listener,
			String qzId) {
		this.systemMsgListener = listener;
		this.qzId = qzId;
	}

	public void initTalkSessionData() {
		new InitTalkSessionDataTask().execute();
	}

	/**
	 * Memory is cleared and the listener notified before the background delete, so the UI empties
	 * at once.
	 */
	public void clearAllDbSession() {

		sessionList.clear();
		if (resultListener != null) {
			resultListener.returnChangeMessageData();
		}

		new ClearAllDbSessionTask().execute();
	}

	/**
	 * Stores or buffers the message first, then either sends it or raises a notification. For
	 * example, a received message for session "123" only vibrates when msgActivityListener is set
	 * and qzId is "123"; otherwise the unread counter goes up by one.
	 */
	public void addMsg(TalkMessage msg) {
		FileUtil.addLog(
				msg.getSessionUid() + " || " + msg.getContent()
						+ " || ifinitMsg=" + ifinitMsg, "DEBUG",
				MessageMgr.class, "MessageMgr", null);
		if (ifinitMsg == false) {
			if (addTalkMessageList == null)
				addTalkMessageList = new ArrayList<TalkMessage>();
			addTalkMessageList.add(msg);
		} else {
			// Wrapped in a fresh list because addTalkMessage may remove entries from the list it
			// is given.
			List<TalkMessage> msgList = new ArrayList<TalkMessage>();
			msgList.add(msg);
			addTalkMessage(msgList);
		}
		// A sent message with a file mode goes to UploadFileTask, which sends over chat only after
		// the upload succeeds; plain sends go out immediately.
		if (msg.getFileMode() != null
				&& msg.getMsgDirect() == TalkMessage.MESSAGE_SEND) {
			new UploadFileTask().execute(msg);
		} else if (msg.getMsgDirect() == TalkMessage.MESSAGE_SEND) {
			// The session whose uid equals the secretary_qzid resource is sent to the fixed
			// recipient "weibocall" instead of its own uid.
			if (msg.getSessionUid().equals(
					context.getResources().getString(R.string.secretary_qzid))) {
				chatClient.sendMessage("weibocall", msg.getContent());
			} else {
				chatClient
						.sendMessage(msg.getSessionUid(), msg.getContent());
			}
		} else if (msg.getMsgDirect() == TalkMessage.MESSAGE_RECEIVE) {
			// Only the vibration is shown for the conversation that is currently open; every other
			// received message raises the unread count and shows the unread notification.
			if (msgActivityListener != null
					&& msg.getSessionUid().equals(qzId)) {
				application.getNotificationMgr()
						.showMnsNotificationImmediatelyVibrator();
			} else {
				int num = application.getAccountMgr().getQzNoReadMnsNumber();
				num++;
				application.getAccountMgr().setQzNoReadMnsNumber(num);
				application.getNotificationMgr().showNoReadMnsNotification();
			}

		}

	}

	/**
	 * Filters the batch, merges it into sessionList, notifies all four listeners, and then
	 * persists the touched sessions in the background.
	 */
	public void addTalkMessage(List<TalkMessage> msgList) {
		// Only the first system message is checked: address-book registrations
		// without a matching local contact are dropped
		for (TalkMessage message : msgList) {
			if (message.getType().equals("0")) {
				String weiboType = message.getNewRegisterWeiboType();
				String weiboUid = message.getNewRegisterWeiboUid();
				if (!TextUtils.isEmpty(weiboType)
						&& weiboType.equals("addr")) {
					if (TextUtils.isEmpty(application.getContactMgr()
							.getNumberUidMatchContactIdMap().get(weiboUid))) {
						// The break follows this removal directly, so the for-each iterator is
						// never advanced over the changed list.
						msgList.remove(message);
					}
				}
				break;
			}
		}

		// If the filter emptied the batch, no listener is notified and nothing is written.
		if (msgList.size() == 0) {
			return;
		}
		// The returned list holds what copySerializableObj produced for each touched session;
		// these are the objects handed to the database task.
		List<TalkSession> updateToDbsession = updateSessionList(msgList);
		if (msgActivityListener != null) {
			msgActivityListener.returnChangeMessageData();
		}
		if (resultListener != null) {
			resultListener.returnChangeMessageData();
		}
		if (applyFriendListener != null) {
			applyFriendListener.returnChangeMessageData();
		}
		if (systemMsgListener != null) {
			systemMsgListener.returnChangeMessageData();
		}

		if (updateToDbsession.size() > 0) {
			new NewMessageDbUpdateTask().execute(updateToDbsession);
		}

	}

	/**
	 * May be called from any thread; addMsg runs later on mHandler's thread.
	 */
	public void OnReceiveChatMessage(TalkMessage talkMsg) {
		Message msg = new Message();
		msg.what = MSG_WHAT_NEW_CHAT_MESSAGE;
		msg.obj = talkMsg;
		mHandler.sendMessage(msg);
	}

	/**
	 * Only type "2" sessions are relabeled from friendMgr. When the friend is missing, the session
	 * gets the unknown_friend label but keeps its old image URL.
	 */
	public void UpdateTalkSessionFirendChange() {
		for (TalkSession entity : sessionList) {
			if (entity.getType().equals("2")) {
				Friend friend = friendMgr.getFriendByQzId(entity.getUid());
				if (friend != null) {
					entity.setLabelName(friend.getName());
					entity.setLabelImgUrl(friend.getProfileImageUrl());

				} else {
					entity.setLabelName(context.getResources().getString(
							R.string.unknown_friend));
				}
			}
		}
		if (resultListener != null) {
			resultListener.returnChangeMessageData();
		}
		// A new ArrayList is passed so the background task iterates its own list even if
		// sessionList changes; the TalkSession objects themselves are shared.
		new updateSessionNameDbUpdateTask().execute(new ArrayList<TalkSession>(sessionList));
	}

	public void receiveFriendAuthMsg() {
		new GetUnreadFriendAuthMsg().execute();
	}

	/**
	 * Returns a new list of the session's messages, or an empty list when no session matches. As a
	 * side effect, it marks the session read: the snapshot is taken before the unread count is
	 * zeroed, so the task receives the messages that still need marking.
	 */
	public List<TalkMessage> getMsgListBysessionUid(String sessionUid) {
		List<TalkMessage> messages = new ArrayList<TalkMessage>();
		for (TalkSession session : sessionList) {
			if (session.getUid().equals(sessionUid)) {
				messages.addAll(session.getMessageList());
				if (session.getUnReadMsgCount() > 0) {
					TalkSession tempSession = (TalkSession) ObjectUtil
							.copySerializableObj(session);
					new SetMessageReadUpdateTask().execute(tempSession);
					session.setUnReadMsgCount(0);
				}
				break;
			}
		}
		return messages;
	}

	/**
	 * Keeps only the newest FIRST_LIMIT_SIZE messages; for example, 25 messages shrink to indices
	 * 0 through 9. The temporary copy is needed because subList is a view of the list that clear()
	 * would empty.
	 */
	public void resetTalkMessageList(String qzID) {
		for (TalkSession session : sessionList) {
			if (session.getUid().equals(qzID)) {
				if (session.getMessageList().size() > FIRST_LIMIT_SIZE) {
					List<TalkMessage> tempList = new ArrayList<TalkMessage>();
					tempList
							.addAll(session.getMessageList().subList(0, FIRST_LIMIT_SIZE));
					session.getMessageList().clear();
					session.getMessageList().addAll(tempList);
					tempList.clear();
				}
				break;
			}
		}
	}

	/**
	 * The limit string is passed unchanged to the DAO query.
	 */
	public void getMsgListByLimit(String sessionUid, String limit) {
		new GetDbSessionPagingTask().execute(new String[] { sessionUid, limit });
	}

	/**
	 * Sets the reply type on the matching in-memory message and hands that same object to the
	 * task. The listener is notified even when no message matches.
	 */
	public void toApplyFriendTalkMessage(TalkMessage talkMessage) {
		for (TalkSession entity : sessionList) {
			if (talkMessage.getSessionUid().equals(entity.getUid())) {
				for (TalkMessage message : entity.getMessageList()) {
					if (message.getUid().equals(talkMessage.getUid())) {
						message.setFriendAuthReplyType(talkMessage
								.getFriendAuthReplyType());
						new ToApplyFriendTalkMessageTask().execute(message);
						break;
					}
				}
				break;
			}
		}

		if (applyFriendListener != null) {
			applyFriendListener.returnChangeMessageData();
		}
	}

	/**
	 * Memory removal uses removeAll, which matches by equals, while the database delete goes by
	 * session uid.
	 */
	public void removeTalkSessions(List<TalkSession> sList) {
		sessionList.removeAll(sList);
		List<String> sessionUids = new ArrayList<String>();
		for (TalkSession session : sList) {
			sessionUids.add(session.getUid());
		}
		new ClearSomeDbSessionTask().execute(sessionUids);
	}

	/**
	 * messageList must be non-empty, and all of its messages must belong to the session of its
	 * first entry, which is the only session searched.
	 */
	public void removeTalkMessages(List<TalkMessage> messageList) {
		List<String> messageUids = new ArrayList<String>();
		List<String> sessionUids = new ArrayList<String>();
		for (TalkMessage message : messageList) {
			messageUids.add(message.getUid());
		}

		List<TalkSession> talkSessions = new ArrayList<TalkSession>();

		for (TalkSession session : sessionList) {
			if (session.getUid().equals(messageList.get(0).getSessionUid())) {

				session.getMessageList().removeAll(messageList);
				int size = session.getMessageList().size();
				// A session left without messages is removed from memory and from the database.
				// The loop breaks right after sessionList.remove.
				if (size == 0) {
					sessionList.remove(session);
					sessionUids.add(session.getUid());
					new ClearSomeDbSessionTask().execute(sessionUids);
				} else {
					session.setCreateTime(session.getMessageList().get(size - 1)
							.getTime());
					session.setLastContent(convertLastContent(session
							.getMessageList().get(0)));
					session.setLastTime(session.getMessageList().get(0)
							.getTime());
					talkSessions.add((TalkSession) ObjectUtil.copySerializableObj(session));
				}
				break;
			}
		}
		// Re-sorted because lastTime may have changed.
		Collections.sort(sessionList);

		if (msgActivityListener != null) {
			msgActivityListener.returnChangeMessageData();
		}
		if (resultListener != null) {
			resultListener.returnChangeMessageData();
		}
		// Message rows are deleted by uid whether or not the session survived.
		new ClearSomeDbMessageTask().execute(messageUids);

		if (talkSessions.size() > 0) {
			new NewMessageDbUpdateTask().execute(talkSessions);
		}
	}

	/**
	 * Walks msgList from last to first and inserts each message at index 0 of its session, so the
	 * first element ends up on top. For example, a batch [c, b, a] yields [c, b, a, ...older]. At
	 * most one database copy per touched session is collected.
	 */
	private List<TalkSession> updateSessionList(List<TalkMessage> msgList) {
		List<TalkSession> updateToDbsessionList = new ArrayList<TalkSession>();

		for (int i = msgList.size() - 1; i >= 0; i--) {
			TalkMessage message = msgList.get(i);
			Boolean isNewSession = true;
			Boolean isNewUpdateSession = true;
			for (TalkSession entity : sessionList) {
				if (message.getSessionUid().equals(entity.getUid())) {
					entity.getMessageList().add(0, message);
					entity.setLastContent(convertLastContent(message));
					entity.setLastTime(message.getTime());
					if (message.getMsgDirect() == TalkMessage.MESSAGE_RECEIVE) {
						entity.setUnReadMsgCount(entity.getUnReadMsgCount() + 1);
					}
					isNewUpdateSession = true;
					// When this batch already holds a copy of the session, the message is appended
					// to that copy and its preview, time and unread count are updated, instead of
					// making another copy.
					for (TalkSession session : updateToDbsessionList) {
						if (entity.getUid().equals(session.getUid())) {
							session.getMessageList().add(message);
							session.setLastContent(convertLastContent(message));
							session.setLastTime(message.getTime());
							if (message.getMsgDirect() == TalkMessage.MESSAGE_RECEIVE) {
								session
										.setUnReadMsgCount(session.getUnReadMsgCount() + 1);
							}
							isNewUpdateSession = false;
							break;
						}
					}
					if (isNewUpdateSession) {

						TalkSession entityToDb = (TalkSession) ObjectUtil
								.copySerializableObj(entity);
						updateToDbsessionList.add(entityToDb);
					}
					isNewSession = false;
					break;
				}
			}

			// A new session is labeled by type: "2" from the friend list, "0" as system, "1" as
			// apply; any other type leaves the label unset. A sent first message starts at 0
			// unread, a received one at 1.
			if (isNewSession) {
				TalkSession session = new TalkSession();
				session.setUid(message.getSessionUid());
				if (message.getType().equals("2")) {
					Friend friend = friendMgr.getFriendByQzId(message.getSessionUid());
					if (friend != null) {
						session.setLabelName(friend.getName());
						session.setLabelImgUrl(friend.getProfileImageUrl());
					} else {
						session.setLabelName(context.getResources().getString(
								R.string.unknown_friend));
					}
				} else if (message.getType().equals("0")) {
					session
							.setLabelName(context.getResources().getString(
									R.string.msg_system));
					session.setLabelImgUrl("");
				} else if (message.getType().equals("1")) {
					session
							.setLabelName(context.getResources().getString(
									R.string.msg_apply));
					session.setLabelImgUrl("");
				}

				session.setType(message.getType());
				if (message.getMsgDirect() == TalkMessage.MESSAGE_SEND) {
					session.setUnReadMsgCount(0);
				} else {
					session.setUnReadMsgCount(1);
				}

				session.setCreateTime(message.getTime());
				session.setLastContent(convertLastContent(message));
				session.setLastTime(message.getTime());

				List<TalkMessage> templist = new ArrayList<TalkMessage>();
				templist.add(message);
				session.setMessageList(templist);

				sessionList.add(session);
				TalkSession entityToDb = (TalkSession) ObjectUtil
						.copySerializableObj(session);
				updateToDbsessionList.add(entityToDb);
			}

			// Sorting runs after each message, so the next lookup sees the updated order.
			Collections.sort(sessionList);
		}
		return updateToDbsessionList;
	}

	/**
	 * Builds the preview text. For friend-auth "request" or "reply" messages, it wraps the name in
	 * brackets once (skipped if it already contains "[") — which changes the message itself — and
	 * then appends a resource string. For example, name abc becomes "[abc]" plus
	 * request_msg_string. A reply type outside the four listed values keeps the raw content.
	 */
	private String convertLastContent(TalkMessage entityObj) {
		String content = entityObj.getContent();
		if (!TextUtils.isEmpty(entityObj.getFriendAuthType())) {
			if (entityObj.getFriendAuthType().equals("request")) {
				if (!TextUtils.isEmpty(entityObj.getFriendAuthName())) {
					if (!entityObj.getFriendAuthName().contains("[")) {
						entityObj.setFriendAuthName("["
								+ entityObj.getFriendAuthName() + "]");
					}
				}

				content = entityObj.getFriendAuthName()
						+ context.getResources().getString(
								R.string.request_msg_string);
			} else if (entityObj.getFriendAuthType().equals("reply")) {
				if (!TextUtils.isEmpty(entityObj.getFriendAuthName())) {
					if (!entityObj.getFriendAuthName().contains("[")) {
						entityObj.setFriendAuthName("["
								+ entityObj.getFriendAuthName() + "]");
					}
				}
				if (entityObj.getFriendAuthReplyType().equals("agree")) {
					content = entityObj.getFriendAuthName()
							+ context.getResources().getString(
									R.string.back_reply_agree_msg);
				} else if (entityObj.getFriendAuthReplyType().equals("refuse")) {
					content = entityObj.getFriendAuthName()
							+ context.getResources().getString(
									R.string.back_reply_refuse_msg);
				} else if (entityObj.getFriendAuthReplyType().equals("ignore")) {
					content = entityObj.getFriendAuthName()
							+ context.getResources().getString(
									R.string.back_reply_ignore_msg);
				} else if (entityObj.getFriendAuthReplyType().equals(
						"agree_and_add")) {
					content = entityObj.getFriendAuthName()
							+ context.getResources().getString(
									R.string.back_reply_add_msg);
				}
			}
		}
		return content;
	}

	/**
	 * Returns the live list itself, so callers' changes affect this manager's state.
	 */
	public List<TalkSession> getSessionList() {
		return sessionList;
	}

	/**
	 * Replaces the reference that the Handler path and all tasks use from then on.
	 */
	public void setSessionList(List<TalkSession> sessionList) {
		this.sessionList = sessionList;
	}

	public boolean isIfinitMsg() {
		return ifinitMsg;
	}

	/**
	 * Marks every message with the uploaded message's uid in that session as STATUS_SUCCESS. It
	 * touches memory only and notifies only msgActivityListener.
	 */
	private void updateSessionList(TalkMessage message) {

		for (TalkSession tsession : sessionList) {
			if (tsession.getUid().equals(message.getSessionUid())) {
				for (TalkMessage tmessage : tsession.getMessageList()) {
					if (tmessage.getUid().equals(message.getUid()))
						tmessage.setMessageStatus(TalkMessage.STATUS_SUCCESS);
				}
			}
		}
		if (msgActivityListener != null) {
			msgActivityListener.returnChangeMessageData();
		}
	}

	/**
	 * Reads the account id and token on the UI thread in onPreExecute, before the background call
	 * uses them.
	 */
	class ToApplyFriendTalkMessageTask extends
			AsyncTask<TalkMessage, Object, TalkMessage> {
		String qzId = "";
		String qzCheackToken = "";

		@Override
		protected void onPreExecute() {
			qzId = accountMgr.getQzId();
			qzCheackToken = accountMgr.getQzCheckToken();
		}

		@Override
		protected TalkMessage doInBackground(TalkMessage... params) {
			TalkMessage message = null;
			if (dao == null) {
				return message;
			}

			message = params[0];
			// An "ignore" reply is stored locally only. Other replies go to the server and are
			// stored only on success; on failure the reply type is blanked.
			if (!message.getFriendAuthReplyType().equals("ignore")) {
				RetMsg retMsg = httpMgr.replyToFriendAuthMsg(qzId, qzCheackToken,
						message.getFriendAuthMsgId(), message
								.getFriendAuthReplyType(), "");
				if (retMsg.getMsgType().equals("success")) {
					dao.updateMessage(message);
				} else {
					message.setFriendAuthReplyType("");
				}
			} else {
				dao.updateMessage(message);
			}

			return message;
		}

		@Override
		protected void onPostExecute(TalkMessage result) {
			// Acts only when the reply type came back empty, which happens when the server call
			// failed. It writes that value to the in-memory message and notifies the apply
			// listener.
			if (result != null) {
				if (TextUtils.isEmpty(result.getFriendAuthReplyType())) {
					for (TalkSession entity : sessionList) {
						if (result.getSessionUid().equals(entity.getUid())) {
							for (TalkMessage message : entity.getMessageList()) {
								if (message.getUid().equals(result.getUid())) {
									message.setFriendAuthReplyType(result
											.getFriendAuthReplyType());

									break;
								}
							}
							break;
						}
					}

					if (applyFriendListener != null) {
						applyFriendListener.returnChangeMessageData();
					}
				}
			}
		}
	}

	/**
	 * Writes the session copies with replaceSessionList while holding TaskUpdateLock; the dao null
	 * check is done inside the lock.
	 */
	class NewMessageDbUpdateTask extends
			AsyncTask<List<TalkSession>, Object, Object> {

		@Override
		protected Object doInBackground(List<TalkSession>... params) {
			synchronized (TaskUpdateLock) {
				if (dao == null) {
					return false;
				}
				dao.replaceSessionList(params[0]);
				FileUtil.addLog("NewMessageDbUpdateTask-doOk", "DEBUG",
						MessageMgr.class, "MessageMgr", null);
			}

			return true;
		}
	}

	/**
	 * Queries all sessions and up to FIRST_LIMIT_SIZE messages for each into a temporary list;
	 * sessionList is swapped only in onPostExecute, on the UI thread.
	 */
	class InitTalkSessionDataTask extends
			AsyncTask<List<Friend>, Object, Object> {

		List<TalkSession> sessionListTemp;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Object doInBackground(List<Friend>... params) {
			if (dao == null) {
				return false;
			}

			synchronized (TaskLock) {
				sessionListTemp = dao.querySessionList();
				for (TalkSession talkSession : sessionListTemp) {
					List<TalkMessage> messages = dao.queryMessageListDoLimit(
							talkSession.getUid(), "" + FIRST_LIMIT_SIZE);
					talkSession.setMessageList(messages);
				}
				FileUtil.addLog("InitTalkSessionDataTask-doOk", "DEBUG",
						MessageMgr.class, "MessageMgr", null);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A false result (dao was null) changes nothing, so ifinitMsg stays false and addMsg
			// keeps buffering.
			if ((Boolean) result) {

				sessionList.clear();
				sessionList.addAll(sessionListTemp);
				ifinitMsg = true;
				// The buffered messages are merged through addTalkMessage, which may remove a
				// filtered message from the buffer itself.
				if (addTalkMessageList != null && addTalkMessageList.size() > 0) {

					addTalkMessage(addTalkMessageList);
					FileUtil.addLog(
							"InitTalkSessionDataTask-OK-addTalkMessageList.SIZE"
									+ addTalkMessageList.size(),
							"DEBUG", MessageMgr.class, "MessageMgr",
							null);
				}

				if (resultListener != null) {
					resultListener.returnChangeMessageData();
				}
			}

		}
	}

	/**
	 * Fetches unread friend-auth messages, acknowledges the highest id with a reset call, and
	 * repeats while the reset reply content is non-empty and not "0". All collected messages are
	 * then merged and counted as unread.
	 */
	class GetUnreadFriendAuthMsg extends
			AsyncTask<TalkSession, Object, List<TalkMessage>> {

		String qzIdTemp = "";
		String qzCheckTokenTemp = "";

		@Override
		protected void onPreExecute() {
			qzIdTemp = accountMgr.getQzId();
			qzCheckTokenTemp = accountMgr.getQzCheckToken();
		}

		@Override
		protected List<TalkMessage> doInBackground(TalkSession... params) {
			List<TalkMessage> list = new ArrayList<TalkMessage>();

			RetMsg retMsg = httpMgr.getUnreadFriendAuthMsg(qzIdTemp,
					qzCheckTokenTemp);

			if (retMsg.getMsgType().equals("success")) {
				@SuppressWarnings("unchecked")
				List<TalkMessage> listTemp = (List<TalkMessage>) retMsg.getObject();

				if (listTemp != null) {
					list.addAll(listTemp);
				}

				String maxMsgId = retMsg.getMsgContent();

				// A content of "[]" is replaced by "0" before it is sent to the reset call.
				if (maxMsgId.equals("[]")) {
					maxMsgId = "0";
				}

				if (!TextUtils.isEmpty(maxMsgId)) {
					retMsg = httpMgr.resetUnreadFriendAuthMsg(qzIdTemp,
							qzCheckTokenTemp, maxMsgId);

					// Keep fetching while the server reports more unread messages
					while (retMsg.getMsgType().equals("success")
							&& !TextUtils.isEmpty(retMsg.getMsgContent())
							&& !retMsg.getMsgContent().equals("0")) {

						retMsg = httpMgr.getUnreadFriendAuthMsg(qzIdTemp,
								qzCheckTokenTemp);

						if (retMsg.getMsgType().equals("success")) {
							@SuppressWarnings("unchecked")
							List<TalkMessage> listTemp1 = (List<TalkMessage>) retMsg
									.getObject();
							if (listTemp1 != null) {
								list.addAll(listTemp1);
							}
							String maxMsgId1 = retMsg.getMsgContent();

							if (!TextUtils.isEmpty(maxMsgId1)) {
								retMsg = httpMgr.resetUnreadFriendAuthMsg(qzIdTemp,
										qzCheckTokenTemp, maxMsgId1);
							}
						}
					}
				}

			}
			return list;
		}

		@Override
		protected void onPostExecute(List<TalkMessage> result) {
			// The unread counter rises by the batch size; for example, 3 fetched messages add 3.
			if (result != null && result.size() > 0) {
				addTalkMessage(result);
				int num = application.getAccountMgr().getQzNoReadMnsNumber();
				num += result.size();
				application.getAccountMgr().setQzNoReadMnsNumber(num);

				application.getNotificationMgr().showNoReadMnsNotification();
			}
		}
	}

	/**
	 * Zeroes the session's stored unread count and sets isRead on each message in the snapshot
	 * that is not yet read. The dao check happens before the lock is taken.
	 */
	class SetMessageReadUpdateTask extends
			AsyncTask<TalkSession, Object, Object> {

		@Override
		protected Object doInBackground(TalkSession... params) {
			if (dao == null) {
				return false;
			}

			synchronized (TaskUpdateLock) {
				TalkSession session = params[0];
				dao.updateSessionUnReadMsgCount(session.getUid(), 0);
				for (TalkMessage message : session.getMessageList()) {
					if (!message.getIsRead()) {
						dao.updateMessageIsRead(message.getUid(), true);
					}
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {

			if (resultListener != null) {
				resultListener.returnChangeMessageData();
			}
		}
	}

	/**
	 * Only deleteAllSession is called, and the memory side was already cleared by
	 * clearAllDbSession.
	 */
	class ClearAllDbSessionTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			if (dao == null) {
				return false;
			}
			dao.deleteAllSession();
			return null;
		}
	}

	/**
	 * A difference between the number of requested uids and the rows deleted is only logged.
	 */
	class ClearSomeDbSessionTask extends
			AsyncTask<List<String>, Object, Object> {

		@Override
		protected Object doInBackground(List<String>... params) {
			if (dao == null) {
				return false;
			}
			int nums = params[0].size();
			int count = dao.deleteSessionByListSession(params[0]);
			if (nums != count) {
				FileUtil.addLog("ClearSomeDbSessionTask error. nums=" + nums
						+ " || count=" + count, "ERROR",
						MessageMgr.class, "MessageMgr", null);
			}

			return null;
		}
	}

	/**
	 * Deletes messages one uid at a time and sums the counts; a mismatch is only logged.
	 */
	class ClearSomeDbMessageTask extends AsyncTask<List<String>, Object, Object> {

		@Override
		protected Object doInBackground(List<String>... params) {
			if (dao == null) {
				return false;
			}

			int nums = params[0].size();
			int count = 0;

			for (String uid : params[0]) {
				count += dao.deleteMessageByUid(uid);
			}

			if (nums != count) {
				FileUtil.addLog("ClearSomeDbMessageTask error. nums=" + nums
						+ " || count=" + count, "ERROR",
						MessageMgr.class, "MessageMgr", null);
			}
			return null;
		}
	}

	/**
	 * Persists the labels that UpdateTalkSessionFirendChange set.
	 */
	class updateSessionNameDbUpdateTask extends
			AsyncTask<List<TalkSession>, Object, Object> {

		@Override
		protected Object doInBackground(List<TalkSession>... params) {

			if (dao == null) {
				return false;
			}
			dao.updateSessionName(params[0]);

			return true;
		}
	}

	/**
	 * params are {sessionUid, limit}. The fetched page replaces that session's in-memory
	 * messages in onPostExecute.
	 */
	class GetDbSessionPagingTask extends AsyncTask<String, Object, Object> {

		/**
		 * Written in doInBackground and read in onPostExecute.
		 */
		List<TalkMessage> tempList;
		String tempSessionUid;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Object doInBackground(String... params) {
			if (dao == null) {
				return false;
			}
			synchronized (TaskPageGetLock) {
				tempSessionUid = params[0];
				tempList = dao.queryMessageListDoLimit(params[0], params[1]);
			}

			return null;
		}

		/**
		 * When dao was null, tempSessionUid stays null, so no session matches, but both listeners
		 * are still notified.
		 */
		@Override
		protected void onPostExecute(Object result) {

			for (TalkSession session : sessionList) {
				if (session.getUid().equals(tempSessionUid)) {
					session.getMessageList().clear();
					session.getMessageList().addAll(tempList);
					break;
				}
			}

			if (msgActivityListener != null) {
				msgActivityListener.returnChangeMessageData();
			}
			if (applyFriendListener != null) {
				applyFriendListener.returnChangeMessageData();
			}

		}
	}

	/**
	 * Uploads in two steps: it requests an upload token for the file name and the receiver list
	 * "[uid]", then uploads the file found at getFileThumb. Only after a successful upload is the
	 * message attached as the result object, which onPostExecute needs in order to continue.
	 */
	class UploadFileTask extends AsyncTask<TalkMessage, Object, RetMsg> {
		@Override
		protected RetMsg doInBackground(TalkMessage... params) {
			RetMsg ret = new RetMsg();
			TalkMessage message = params[0];
			String fileName = message.getFileName();
			String receivers = "[" + message.getSessionUid() + "]";
			try {
				ret = application.getHttpMgr().getUploadToken(accountMgr.getQzId(),
						accountMgr.getQzCheckToken(), fileName, receivers);

				if (ret.getMsgType().equals("success")) {
					JSONObject obj = new JSONObject(ret.getMsgContent());
					if (obj.has("upload_token")) {
						String uploadToken = obj.getString("upload_token");
						String uploadUrl = obj.getString("upload_url");
						String userMetaData = obj.getString("user_meta_data");
						String replication = obj.getString("replication");
						String newFileName = obj.getString("new_file_name");

						if (!TextUtils.isEmpty(newFileName)) {
							// The server-chosen file name is URL-encoded as UTF-8 before the
							// upload.
							newFileName = URLEncoder.encode(newFileName, "utf-8");
						}

						File file = new File(message.getFileThumb());
						if (file.exists()) {
							ret = application.getHttpMgr().uploadFile(uploadToken,
									replication, userMetaData, newFileName,
									uploadUrl, file);
							if (ret.getMsgType().equals("success")) {
								ret.setObject(message);
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				FileUtil.addLog(e.toString(), "ERROR",
						MessageMgr.class, "MessageMgr", e);
			} catch (JSONException e) {
				FileUtil.addLog(e.toString(), "ERROR",
						MessageMgr.class, "MessageMgr", e);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(RetMsg result) {
			// A result without an attached message stops here.
			TalkMessage message = (TalkMessage) result.getObject();
			if (message == null) {
				return;
			}
			try {
				if (result.getMsgType().equals("success")
						&& result.getObject() != null) {
					// The upload reply supplies fileId, downloadUrl and downloadUrlExpire.
					// Together with the message's file fields, these build a single XFile, which
					// is sent over chat with the text, and the in-memory message is then marked
					// successful.
					JSONObject obj = new JSONObject(result.getMsgContent());
					if (obj.has("fileId")) {
						message.setFileLqRes(obj.getString("fileId"));
						message.setFileUrl(obj.getString("downloadUrl"));
						message.setFileUrlExpire(obj.getString("downloadUrlExpire"));

						if (!TextUtils.isEmpty(message.getFileLqRes())) {
							FileExtension.XFile xFile = new FileExtension.XFile(
									message.getFileMode(),
									message.getFileName(), message.getFileType(),
									message.getFileSize(),
									message.getFileLength(), message.getFileMd5(),
									message.getFileLqRes(), message.getFileUrl(),
									message.getFileUrlExpire(),
									message.getFileThumb());

							FileExtension fileExtension = new FileExtension();
							fileExtension.addFile(xFile);

							chatClient.sendMessage(message.getSessionUid(),
									message.getContent(), fileExtension);

							updateSessionList(message);
						}
					}
				}
			} catch (JSONException e) {
				FileUtil.addLog(e.toString(), "ERROR",
						MessageMgr.class, "MessageMgr", e);
			}
		}
	}

}
