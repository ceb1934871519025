/*
 * Keeps one XMPP login for the chat client and passes what arrives over it to ChatClient. A
 * background task connects and logs in with retries, then registers this object for connection,
 * presence, meeting and chat events. Connection-closed and presence events are posted to mHandler,
 * so ChatClient hears them on that Handler's looper thread, and a closed connection leads back
 * into tryToConnectChatServer. initXmppuserData must run before tryToConnectChatServer, because
 * connectChatServer reads the stored credentials. A body from the weibocall user on the service
 * domain is URL-encoded JSON and is routed by its top-level key; every other message becomes a
 * TalkMessage, with file data when present.
 */
package com.bellavia.uc.module.chatclient;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bellavia.uc.R;
import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.uc.extension.FileExtension;
import com.bellavia.uc.extension.Meeting;
import com.bellavia.uc.manager.ChatClient;
import com.bellavia.util.DateTimeUtil;
import com.bellavia.util.FileUtil;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.UUID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Smack listener interfaces, so one object receives connection events, presence
 * packets, chat creation and chat messages. The fields below hold the state that the connect task,
 * the listeners and the send methods share.
 */
public class XMPPUser implements Serializable, ConnectionListener,
		PacketListener, ChatManagerListener, MessageListener {
	private static final String WEIBOCALL_JID = "weibocall";
	public static final String TAG = "XMPPUser";
	/**
	 * Replaced on each connect attempt. It is null until the first attempt, and
	 * getIsChatClientConnected reports null as not connected.
	 */
	XMPPConnection connection = null;
	private boolean isNeedRefreshFriendStatus;
	/**
	 * Taken from the connection in initListeners, so the send methods can only use it after a
	 * connect; their getIsChatClientConnected guard covers this.
	 */
	ChatManager xmppChatManager;
	private static final long serialVersionUID = -1798778035489908877L;
	/**
	 * Held for the whole doInBackground loop, so the retry loops of two tasks on this object never
	 * overlap.
	 */
	private Object connectXmppTaskLocker = new Object();
	String username = "";
	String password = "";
	String serverUrl = "";
	int serverPort = 5222;
	String res = "Smack";
	/**
	 * True while a task's loop runs. tryToConnectChatServer refuses to start another task while it
	 * is set.
	 */
	private Boolean isReconnecting;
	/**
	 * Set by disconnect(false) so a looping task exits after its current sleep and attempt.
	 */
	private Boolean isInterruptConnectXmppTask;
	/**
	 * Written only by disconnect, and only when it tears down a live connection. The handler reads
	 * it on a normal close to decide whether to reconnect.
	 */
	boolean isNeedReconnect;
	ConnectChatServerTask connectChatServerTask;
	ChatClient chatClient;

	/* 管理推送过来的状态改变处理 */
	public static final int MSG_WHAT_CONNECTION_CLOSED = 0;
	/**
	 * Codes for mHandler. CLOSED reconnects only when isNeedReconnect is set, while CLOSED_ONERROR
	 * always tries to reconnect.
	 */
	public static final int MSG_WHAT_CONNECTION_CLOSED_ONERROR = 1;
	public static final int MSG_WHAT_FRIENDSTATUS_CHANGED = 2;

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds XMPPUser,
	 * so ChatClient runs on that thread rather than on the one that delivered the callback.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_CONNECTION_CLOSED:
				chatClient.onXMPPUserStatusChanged(XMPPUser.this, false);
				// isNeedReconnect keeps the last value disconnect stored and is false from the
				// constructor until then.
				if (isNeedReconnect) {
					tryToConnectChatServer();
				}
				break;
			case MSG_WHAT_CONNECTION_CLOSED_ONERROR:
				chatClient.onXMPPUserStatusChanged(XMPPUser.this, false);
				// If a task is already looping, tryToConnectChatServer only logs and returns.
				tryToConnectChatServer();
				break;
			case MSG_WHAT_FRIENDSTATUS_CHANGED:
				// The keys qzId and status are filled in by processPacket.
				Bundle bundle = msg.getData();
				chatClient.publishFriendStatusChangedEvent(
						bundle.getString("qzId"), bundle.getBoolean("status"));
				break;
			}
		}
	};

	public XMPPUser(ChatClient chatClient) {
		this.chatClient = chatClient;
		isReconnecting = false;
		isInterruptConnectXmppTask = false;
		isNeedReconnect = false;
	}

	/**
	 * Only stores the values and leaves any open connection alone. New credentials take effect on
	 * the next connectChatServer call.
	 */
	public void initXmppuserData(String name, String passwd, String resourceId,
			String server, int port, boolean isNeedRefreshFriendStatus) {
		username = name;
		password = passwd;
		serverUrl = server;
		serverPort = port;
		res = resourceId;
		this.isNeedRefreshFriendStatus = isNeedRefreshFriendStatus;
	}

	/**
	 * Starts a ConnectChatServerTask unless a task loop is running or the connection is already
	 * authenticated. isReconnecting itself is set inside doInBackground, not here.
	 */
	public void tryToConnectChatServer() {
		if (isReconnecting) {
			FileUtil.addLog("tryToConnectChatServer() -- Chtclt is connecting...",
					"DEBUG", XMPPUser.class, TAG, null);
		} else if (getIsChatClientConnected()) {
			FileUtil.addLog("tryToConnectChatServer() -- Chtclt has connected.",
					"DEBUG", XMPPUser.class, TAG, null);
		} else {
			FileUtil.addLog("tryToConnectXmpp() :: " + " server = ("
					+ serverUrl + ", " + serverPort + ") , name = " + username
					+ ", resourceId = " + res, "DEBUG", XMPPUser.class, TAG,
					null);
			connectChatServerTask = new ConnectChatServerTask();
			connectChatServerTask.execute();
		}
	}

	/**
	 * With false, a running task is cancelled and a looping one is told to stop, so no reconnect
	 * follows. With true, the task keeps going, and the stored flag makes connectionClosed start a
	 * new attempt.
	 */
	public void disconnect(boolean isNeedReconnect) {
		FileUtil.addLog("disconnect() :: isChtcltConnected="
				+ getIsChatClientConnected()
				+ ", isNeedReconnect=" + isNeedReconnect
				+ ", isReconnecting =" + isReconnecting, "DEBUG",
				XMPPUser.class, TAG, null);
		if ((connectChatServerTask != null)
				&& (connectChatServerTask.getStatus() == AsyncTask.Status.RUNNING)
				&& (!isNeedReconnect)) {
			// cancel(true) interrupts the sleeping thread. The loop logs the InterruptedException,
			// then sees isCancelled() and returns false.
			connectChatServerTask.cancel(true);
		}
		if (getIsChatClientConnected()) {
			// Stored before disconnect() so the posted CLOSED message reads the caller's choice.
			this.isNeedReconnect = isNeedReconnect;
			connection.disconnect();
		}
		if ((!isNeedReconnect) && (this.isReconnecting)) {
			// onCancelled or onPostExecute clears this flag again once the task ends.
			this.isInterruptConnectXmppTask = true;
		}
	}

	/**
	 * Needs both connected and authenticated, so an open but not logged-in socket reports false.
	 */
	public Boolean getIsChatClientConnected() {
		Boolean result = false;
		if (connection == null) {
			result = false;
		} else {
			FileUtil.addLog("getIsChatClientConnected() :: isConnected ="
					+ connection.isConnected() + ", isAuthenticated = "
					+ connection.isAuthenticated(), "DEBUG", XMPPUser.class,
					TAG, null);
			if ((connection.isConnected()) && (connection.isAuthenticated())) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Runs on the task's background thread. Drops any existing connection, asks XMPPConnectionUtil
	 * for one, then connects, registers listeners and logs in. Returns whether the connection
	 * ended up authenticated. Exceptions other than XMPPException return false, so the loop tries
	 * again.
	 */
	private boolean connectChatServer() {
		boolean result = false;
		try {
			if (getIsChatClientConnected()) {
				result = true;
			} else {
				if (connection != null) {
					connection.disconnect();
				}
				XMPPConnectionUtil connUtl = new XMPPConnectionUtil();
				connection = connUtl.getConnection(
						serverUrl, serverPort,
						chatClient.getApplictionContext());
				connection.changeLoginInfo(username, password, res);
				if (!connection.isConnected()) {
					connection.connect();
				}

				// Registered after connect and before login, so packets that arrive right after
				// login already have listeners. Each attempt registers on the new connection.
				initListeners();

				if (!connection.isAuthenticated()) {
					connection.login(username, password, res);
				}
				result = connection.isAuthenticated();
			}
		} catch (XMPPException ex) {
			FileUtil.addLog("connectChatServer() :: error!--" + ex.toString(),
					"ERROR", XMPPUser.class, TAG, ex);
			// On an XMPPException the result follows the connection's authenticated state instead
			// of being false outright.
			result = connection.isAuthenticated();
		} catch (Exception ex) {
			FileUtil.addLog("connectChatServer() :: error!--" + ex.toString(),
					"ERROR", XMPPUser.class, TAG, ex);
		}
		return result;
	}

	/**
	 * Registers this object for connection events and Presence packets, adds a separate listener
	 * for Meeting packets, and adds a chat listener. chatCreated then attaches this object to each
	 * chat, so messages reach processMessage.
	 */
	private void initListeners() throws XMPPException {

		ServiceDiscoveryManager sdm = new ServiceDiscoveryManager(connection);
		FileUtil.addLog(sdm.toString(), "DEBUG", XMPPUser.class, TAG, null);

		connection.addConnectionListener(this);

		PacketFilter presenceFilter = new PacketTypeFilter(Presence.class);
		connection.addPacketListener(this, presenceFilter);

		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// The PacketTypeFilter below admits only Meeting packets, so this cast holds.
				Meeting meeting = (Meeting) packet;
				chatClient.onReceiveMeetingResult(meeting);
			}
		}, new PacketTypeFilter(Meeting.class));

		xmppChatManager = connection.getChatManager();
		xmppChatManager.addChatListener(this);
		FileUtil.addLog("initListeners() :: ok!", "DEBUG", XMPPUser.class, TAG,
				null);
	}

	/**
	 * Sends an available presence carrying isPush and ChatClient's server id. It does nothing when
	 * not authenticated. onPostExecute calls it after each successful connect.
	 */
	public void showPresence(Boolean isPush) {
		if (getIsChatClientConnected()) {
			String svrId = chatClient.getServerIdFromQzAccountMgr();
			FileUtil.addLog("showPresence() :: ServerId = " + svrId, "DEBUG",
					XMPPUser.class, TAG, null);
			Presence presence = new Presence(Presence.Type.available, isPush,
					svrId);
			connection.sendPacket(presence);
		}
	}

	// 发送信息
	public void sendMessage(String peerQZId, String content) {
		// Nothing is sent when not authenticated. peerQZId is a bare id: the service name is added
		// for the recipient address, while the chat is looked up and created by the bare id.
		if (getIsChatClientConnected()) {
			org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
			msg.setTo(peerQZId + "@" + connection.getServiceName());
			msg.setBody(content);
			// Creating the chat with a null listener is enough, because chatCreated adds this
			// object as the listener.
			Chat chat = xmppChatManager.getUserChat(peerQZId);
			if (chat == null) {
				chat = xmppChatManager.createChat(peerQZId, null);
			}
			xmppChatManager.sendMessage(chat, msg);
		}
	}

	/** 发送IQ */
	public void sendIQ(Meeting meeting) {
		// Addresses the packet to cm on the service domain and qualifies member jids that have no
		// domain. For example, 1001 becomes 1001@ plus the service name. Null jids and jids that
		// already contain @ are left as they are.
		if (getIsChatClientConnected()) {
			meeting.setTo("cm" + "@" + connection.getServiceName());
			Iterator<Meeting.Member> member = meeting.getMembers();
			while (member.hasNext()) {
				Meeting.Member m = member.next();
				if ((m.getJid() != null) && (m.getJid().indexOf("@") < 0)) {
					m.setJid(m.getJid() + "@" + connection.getServiceName());
				}
			}
			connection.sendPacket(meeting);
		}
	}

	private void dealMessageFromWeibocallJid(String qzId,
			String messageString, String stamp) {

		try {
			// Routes by the first key found, in this order: data_update, call_data, sys_msg,
			// sms_msg, friend_new_register. A body with none of these keys is ignored. A
			// JSONException from parsing or from any handler is logged and the message is dropped.
			String jstrmsg = URLDecoder.decode(messageString);
			JSONObject jobj = new JSONObject(jstrmsg);
			if (jobj.has("data_update")) {
				dealMessageUpdateData(jobj);
			} else if (jobj.has("call_data")) {
				dealMessageCallData(jobj);
			} else if (jobj.has("sys_msg")) {
				JSONObject jsysmsg_data = jobj.getJSONObject("sys_msg");
				// customer_service_msg becomes a chat message in the session named by the
				// secretary_qzid resource, normal becomes a system message, and other types are
				// ignored.
				if (jsysmsg_data.has("type")) {
					if (jsysmsg_data.getString("type").equals(
							"customer_service_msg")) {
						dealCommonChatMessage(chatClient
								.getChatClientContext().getResources()
								.getString(R.string.secretary_qzid),
								jsysmsg_data.getString("content"), stamp);
					} else if (jsysmsg_data.getString("type").equals("normal")) {
						dealMessageSysMsg(stamp, jobj);
					}
				}
			} else if (jobj.has("sms_msg")) {
				dealMessageSmsMsg(jobj);
			} else if (jobj.has("friend_new_register")) {
				dealMessageFriendNewRegister(jobj);
			}
		} catch (JSONException e) {
			FileUtil.addLog(e.toString(), "ERROR", XMPPUser.class, TAG, e);
		}
	}

	/**
	 * Handles each entry by its data_type. An entry missing data_type throws and skips the entries
	 * after it.
	 */
	private void dealMessageUpdateData(JSONObject jobj) throws JSONException {
		JSONArray arrUpdate = jobj.getJSONArray("data_update");

		for (int i = 0; i < arrUpdate.length(); i++) {
			JSONObject jsonTmp = arrUpdate.getJSONObject(i);
			String dataType = jsonTmp.getString("data_type");
			String deviceId = "";
			if (jsonTmp.has("di")) {
				deviceId = jsonTmp.getString("di");
			}

			if (dataType.equals("friends_update")) {// 通讯录信息有更新
				// Holds when di is absent or empty, or differs from this device's id. An entry
				// whose di matches this device is ignored.
				if ((TextUtils.isEmpty(deviceId))
						|| ((!TextUtils.isEmpty(deviceId)) && (!chatClient
								.getDeviceId().equals(deviceId)))) {
					if (jsonTmp.has("friend_type")) {
						String strFriendType = jsonTmp
								.getString("friend_type");
						// addr and qz both trigger the same refresh, while community and any other
						// value trigger nothing.
						if (!strFriendType.equals("community"))
							if (strFriendType.equals("addr"))// 通讯信息有更新
								chatClient.onReceiveFriendsUpdated();
							else if (strFriendType.equals("qz")) {// 云信信息有更新
								chatClient.onReceiveFriendsUpdated();
							}
					}
				}
			} else if (dataType.equals("bound_accounts_change")) {// 绑定的账号有变更，不同的终端
				if ((TextUtils.isEmpty(deviceId))
						|| ((!TextUtils.isEmpty(deviceId)) && (!chatClient
								.getDeviceId().equals(deviceId)))) {
					// Stays false when the field is absent.
					Boolean force_offline = false;
					if (jsonTmp.has("force_offline")) {
						force_offline = jsonTmp.getBoolean("force_offline");
					}
					chatClient.onReceiveBoundAccountsChanged(force_offline);
				}
			} else if (dataType.equals("friend_auth_msg")) {
				// Unlike the other two types, this one has no device check.
				chatClient.onReceiveFriendAuthRequest();
			}
		}
	}

	private void dealMessageCallData(JSONObject jobj) throws JSONException {
		JSONObject jsonObj = jobj.getJSONObject("call_data");
		if (jsonObj == null)
			return;
		// calling is passed to ChatClient. For missed, a text is built from the counts: current 2,
		// total 5 and caller A give "2 missed from A, and 3 other missed calls.", while current 1
		// and total 1 give "missed from A".
		String strType = jsonObj.getString("type");
		if (strType.equals("calling")) // 电话呼入中
			chatClient.onReceiveCalling();
		else if (strType.equals("missed")) { // 未接电话
			String caller_name = jsonObj.getString("caller_name");
			int current_missed_count = jsonObj.getInt("current_missed_count");
			int total_missed_count = jsonObj.getInt("total_missed_count");
			String mesg = "";
			if (current_missed_count > 1) {
				mesg = current_missed_count + " missed from " + caller_name;
			} else {
				mesg = "missed from " + caller_name;
			}
			if (total_missed_count - current_missed_count > 0) {
				mesg += (", and " + (total_missed_count - current_missed_count) + " other missed calls.");
			}
		}

	}

	/**
	 * Builds an unread, incoming message of type 0 in the fixed session sysMsgId and passes it
	 * with the numeric id. A missing id, title or content throws, so the caller logs the error and
	 * drops the message.
	 */
	private void dealMessageSysMsg(String stamp, JSONObject jobj)
			throws JSONException {
		JSONObject jsysmsg_data = jobj.getJSONObject("sys_msg");
		if (jsysmsg_data == null)
			return;
		int id = jsysmsg_data.getInt("id");
		String title = jsysmsg_data.getString("title");
		String content = jsysmsg_data.getString("content");
		TalkMessage mesg = new TalkMessage();
		mesg.setUid((UUID.randomUUID()).toString());
		mesg.setSessionUid("sysMsgId");
		mesg.setContent(content);
		mesg.setIsRead(false);
		mesg.setType("0");
		mesg.setMsgDirect(TalkMessage.MESSAGE_RECEIVE);

		// Uses the converted stamp when the conversion gives text, and the current time otherwise.
		// dealCommonChatMessage and processMessage use the same rule.
		if (TextUtils.isEmpty(stamp)) {
			mesg.setTime(DateTimeUtil.getCurrentTime());
		} else {
			String time = DateTimeUtil.convertDelayTime(stamp);
			if (!TextUtils.isEmpty(time)) {
				mesg.setTime(time);
			} else {
				mesg.setTime(DateTimeUtil.getCurrentTime());
			}
		}
		chatClient.onReceiveNewSysMessage(mesg, id);
	}

	private void dealMessageSmsMsg(JSONObject jobj) throws JSONException {
		JSONObject jsonObj = jobj.getJSONObject("sms_msg");
		if (jsonObj == null)
			return;
		String phoneNumber = jsonObj.getString("phone_number");
		String content = jsonObj.getString("content");
		chatClient.onReceiveSendSmsMsg(phoneNumber, content);
	}

	/**
	 * All five fields are required. Note that ChatClient receives weibo_uid before weibo_type, the
	 * reverse of the order they are read here.
	 */
	private void dealMessageFriendNewRegister(JSONObject jobj)
			throws JSONException {
		JSONObject jsonObj = jobj.getJSONObject("friend_new_register");
		String weibo_type = jsonObj.getString("weibo_type");
		String weibo_uid = jsonObj.getString("weibo_uid");
		String screen_name = jsonObj.getString("screen_name");
		String qz_id = jsonObj.getString("qz_id");
		String line_number = jsonObj.getString("line_number");
		chatClient.onReceiveFriendNewRegister(weibo_uid, weibo_type,
				screen_name, qz_id, line_number);
	}

	/**
	 * Same fields as a chat message in processMessage (type 2, unread, incoming), but without file
	 * data.
	 */
	private void dealCommonChatMessage(String qzId, String messageString,
			String stamp) {
		TalkMessage mesg = new TalkMessage();
		mesg.setUid((UUID.randomUUID()).toString());
		mesg.setSessionUid(qzId);
		mesg.setContent(messageString);
		mesg.setIsRead(false);
		mesg.setType("2");
		mesg.setMsgDirect(TalkMessage.MESSAGE_RECEIVE);
		if (TextUtils.isEmpty(stamp)) {
			mesg.setTime(DateTimeUtil.getCurrentTime());
		} else {
			String time = DateTimeUtil.convertDelayTime(stamp);
			if (!TextUtils.isEmpty(time)) {
				mesg.setTime(time);
			} else {
				mesg.setTime(DateTimeUtil.getCurrentTime());
			}
		}
		chatClient.onReceiveNewChatMessage(mesg);
	}

	@Override
	public void connectionClosed() {
		FileUtil.addLog("connectionClosed() :: isNeedReconnect = "
				+ isNeedReconnect, "DEBUG", XMPPUser.class, TAG, null);
		// Posts the event rather than handling it here, so the reconnect decision and the
		// ChatClient calls run on mHandler's thread.
		mHandler.sendEmptyMessage(MSG_WHAT_CONNECTION_CLOSED);
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		FileUtil.addLog(
				"connectionClosedOnError() :: e ="
						+ e.toString(), "ERROR", XMPPUser.class,
				TAG, e);
		// On an error close, the handler tries to reconnect regardless of isNeedReconnect.
		mHandler.sendEmptyMessage(MSG_WHAT_CONNECTION_CLOSED_ONERROR);
	}

	@Override
	public void reconnectingIn(int seconds) {
		FileUtil.addLog(
				"reconnectingIn() ::  seconds=" + seconds,
				"DEBUG", XMPPUser.class, TAG, null);
	}

	@Override
	public void reconnectionSuccessful() {
		FileUtil.addLog("reconnectionSuccessful()", "DEBUG", XMPPUser.class,
				TAG, null);
	}

	@Override
	public void reconnectionFailed(Exception e) {
		FileUtil.addLog(
				"reconnectionFailed, e="
						+ e.toString(), "ERROR", XMPPUser.class,
				TAG, null);
	}

	/**
	 * Receives only presences, because of the filter set in initListeners. The friend id is the
	 * part of from before @. A presence counts as offline when it is unavailable or error, or when
	 * from has no resource (1001@host rather than 1001@host/Smack). The status map is updated at
	 * once, and the event goes through mHandler.
	 */
	@Override
	public void processPacket(Packet packet) {
		Presence presence = (Presence) packet;
		String from = presence.getFrom();
		String qzId = from.split("@")[0];
		if ((presence.getType() == Presence.Type.unavailable)
				|| (presence.getType() == Presence.Type.error)
				|| ("".equals(StringUtils.parseResource(from)))) {

			chatClient.putAppStatusMapItem(qzId, false);
			FileUtil.addLog("qzId=" + qzId + ", offLine", "DEBUG",
					XMPPUser.class, TAG, null);

			Message message = new Message();
			message.what = MSG_WHAT_FRIENDSTATUS_CHANGED;
			Bundle bundle = new Bundle();
			bundle.putString("qzId", qzId);
			bundle.putBoolean("status", false);
			message.setData(bundle);
			mHandler.sendMessage(message);

		} else {
			chatClient.putAppStatusMapItem(qzId, true);
			FileUtil.addLog("processPacket（) :: qzId=" + qzId + ", onLine",
					"DEBUG", XMPPUser.class, TAG, null);

			Message message = new Message();
			message.what = MSG_WHAT_FRIENDSTATUS_CHANGED;
			Bundle bundle = new Bundle();
			bundle.putString("qzId", qzId);
			bundle.putBoolean("status", true);
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
	}

	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		// Runs for locally created chats as well as incoming ones, so each chat delivers to
		// processMessage.
		chat.addMessageListener(this);
	}

	@Override
	public void processMessage(Chat chat,
			org.jivesoftware.smack.packet.Message message) {

		// Any serverId is saved first. Only a non-empty body whose local part is weibocall and
		// whose domain matches the service name takes the JSON path. Everything else, including
		// weibocall on another domain, becomes a type 2 chat message in the sender's session.
		String id = message.getFrom().split("@")[0];
		String messageString = message.getBody();
		String stamp = message.getStamp();
		String serverId = message.getServerId();
		FileUtil.addLog("processMessage() :: qzId = " + id + ", serverId = "
				+ serverId + ", messageString = " + messageString, "DEBUG",
				XMPPUser.class, TAG, null);
		if (!TextUtils.isEmpty(serverId)) {
			chatClient.onSaveMessageServerId(serverId);
		}
		if ((TextUtils.isEmpty(messageString)) || (id == null)
				|| (!id.equals(WEIBOCALL_JID))
				|| (!isFromServiceDomain(message.getFrom()))) {
			TalkMessage mesg = new TalkMessage();
			mesg.setUid((UUID.randomUUID()).toString());
			mesg.setSessionUid(id);
			mesg.setContent(messageString);
			mesg.setIsRead(false);
			mesg.setType("2");
			mesg.setMsgDirect(TalkMessage.MESSAGE_RECEIVE);
			if (TextUtils.isEmpty(stamp)) {
				mesg.setTime(DateTimeUtil.getCurrentTime());
			} else {
				String time = DateTimeUtil.convertDelayTime(stamp);
				if (!TextUtils.isEmpty(time)) {
					mesg.setTime(time);
				} else {
					mesg.setTime(DateTimeUtil.getCurrentTime());
				}
			}

			// Looks up the extension by element x and its namespace. With several files the loop
			// overwrites the fields each time, so the message keeps the last file's data.
			FileExtension fileExtension = (FileExtension) message.getExtension("x",
					"uc.bellavia-net.com/message#files");
			if (fileExtension != null) {
				Iterator<FileExtension.XFile> i = fileExtension.getFiles();
				while (i.hasNext()) {
					FileExtension.XFile file = i.next();
					mesg.setFileMode(file.getMode());
					mesg.setFileThumb(file.getUrl_thumb());
					mesg.setFileUrl(file.getUrl());
					mesg.setFileName(file.getName());
				}
			}
			chatClient.onReceiveNewChatMessage(mesg);
		} else {
			dealMessageFromWeibocallJid(id, messageString, stamp);
		}
	}

	private void dealTalkMessage(TalkMessage talkMessage) {
		chatClient.onReceiveNewChatMessage(talkMessage);
	}

	/**
	 * Compares the domain part of from with the service name, ignoring case. Returns false when
	 * from, the connection or the service name is missing.
	 */
	private boolean isFromServiceDomain(String from) {
		if ((from == null) || (connection == null)
				|| (connection.getServiceName() == null)) {
			return false;
		}
		return StringUtils.parseServer(from).equalsIgnoreCase(
				connection.getServiceName());
	}

	// 发送信息
	public void sendMessageWithFile(String peerQZId, String content,
			FileExtension fileExtension) {
		// Same as sendMessage, but the packet carries fileExtension.
		if (getIsChatClientConnected()) {
			org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
			msg.setTo(peerQZId + "@" + connection.getServiceName());
			msg.setBody(content);
			msg.addExtension(fileExtension);
			Chat chat = xmppChatManager.getUserChat(peerQZId);
			if (chat == null) {
				chat = xmppChatManager.createChat(peerQZId, null);
			}
			xmppChatManager.sendMessage(chat, msg);
		}
	}

	/**
	 * Waits before each attempt and attempts only when ChatClient reports a network. The loop
	 * stops on success, on cancellation, or when isInterruptConnectXmppTask is set.
	 */
	class ConnectChatServerTask extends AsyncTask<Object, Object, Boolean> {
		ConnectChatServerTask() {
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			synchronized (XMPPUser.this.connectXmppTaskLocker) {
				isReconnecting = true;
				// Attempts 0 to 4 wait 5000 ms and attempt 5 onward waits 30000 ms, so the first
				// connect happens 5 s after the task starts.
				int timeDelay = 5000;
				boolean ret = false;
				int attempts = 0;
				while ((!ret) && (!isInterruptConnectXmppTask)) {
					if (attempts < 5) {
						timeDelay = 5000;
					} else {
						timeDelay = 30000;
					}
					try {
						Thread.sleep(timeDelay);
					} catch (InterruptedException e) {
						FileUtil.addLog(
								"ConnectChatServerTask - doInBackground() :: "
										+ e.toString(), "ERROR",
								XMPPUser.class, TAG, e);
					}
					if (isCancelled()) {
						return false;
					}

					FileUtil.addLog(
							"ConnectChatServerTask - doInBackground() :: isNetworkAvailable = "
									+ chatClient.isNetworkAvailable()
									+ ", attempts = " + attempts
									+ ", timeDelay = " + timeDelay, "DEBUG",
							XMPPUser.class, TAG, null);

					// An attempt without network still counts, so the delay moves to 30 s even
					// though no connect was tried.
					if (chatClient.isNetworkAvailable()) {
						ret = connectChatServer();
					}
					attempts++;
				}
				if (ret) {
					FileUtil.addLog(
							"ConnectChatServerTask - doInBackground() :: Connect chtsvr is OK!",
							"DEBUG", XMPPUser.class, TAG, null);
				}
				return ret;
			}
		}

		/** A run cancelled by disconnect(false) resets the flags here, so a later attempt can start. */
		@Override
		protected void onCancelled() {
			isReconnecting = false;
			isInterruptConnectXmppTask = false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The flags are reset here or, for a cancelled run, in onCancelled, so
			// tryToConnectChatServer refuses to start a new task until the running one has ended.
			if (!isCancelled()) {
				isReconnecting = false;
				isInterruptConnectXmppTask = false;
				// On success, marks the account online, announces presence, runs ChatClient's
				// startup steps and then reports the status change. A failed run only clears the
				// flags and logs.
				if (result) {
					XMPPUser.this.chatClient.putAppStatusMapItem(
							XMPPUser.this.username, true);
					showPresence(isNeedRefreshFriendStatus);
					chatClient.onSendClientStartupInfoStart();
					chatClient.notificationMgrtoStartTimer();
					chatClient.onReceiveFriendAuthRequest();
					chatClient.getNocallFromServer();
					chatClient.onXMPPUserStatusChanged(XMPPUser.this, true);
				}
				FileUtil.addLog(
						"ConnectChatServerTask - onPostExecute() :: Connect chtsvr task finished.",
						"DEBUG", XMPPUser.class, TAG, null);
			}
		}
	}
}
