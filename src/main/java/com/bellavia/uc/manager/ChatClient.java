package com.bellavia.uc.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.bellavia.uc.R;
import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.entity.ServerConfig;
import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.uc.extension.FileExtension;
import com.bellavia.uc.extension.Meeting;
import com.bellavia.uc.module.chatclient.XMPPUser;
import com.bellavia.util.DateTimeUtil;
import com.bellavia.util.FileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The app's side of the chat server session: logs XMPPUser in with the account's qzId and check
 * token, sends chat messages, and turns what XMPPUser receives (presences, chats, server pushes)
 * into work for the other managers.
 */
public class ChatClient {
	private static final String TAG = "ChatClient";

	public interface FriendStatusListener {
		void onFriendStatusChanged(String qzId, boolean isOnline);
	}

	UCManagerApp application;
	Context context;
	XMPPUser xmppUser;
	private final List<FriendStatusListener> friendStatusListeners = new ArrayList<FriendStatusListener>();
	/** Pushes arrive on the connection's reader thread; manager work is moved to the main thread. */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ChatClient(UCManagerApp application) {
		this.application = application;
		this.context = application.getApplicationContext();
		xmppUser = new XMPPUser(this);
	}

	public void addFriendStatusListener(FriendStatusListener listener) {
		if (!friendStatusListeners.contains(listener)) {
			friendStatusListeners.add(listener);
		}
	}

	/** Logs in to the chat server from the settings, retrying in the background. */
	public void connectChatServer() {
		initXmppUserData(application.getAccountMgr().getQzIsPushFriendStatus());
		xmppUser.tryToConnectChatServer();
	}

	private void initXmppUserData(Boolean isPushFriendStatus) {
		QzAccountMgr accountMgr = application.getAccountMgr();
		xmppUser.initXmppuserData(accountMgr.getQzId(), accountMgr.getQzCheckToken(),
				accountMgr.getQzResourceString(), ServerConfig.getChatServerAddr(context),
				ServerConfig.getChatServerPort(context), isPushFriendStatus);
	}

	public void disconnect() {
		xmppUser.disconnect(false);
	}

	public void deinit() {
		xmppUser.disconnect(false);
	}

	/** Re-sends presence with the new setting; a later reconnect uses it too. */
	public void changeQzIsPushFriendStatus(Boolean isPush) {
		initXmppUserData(isPush);
		xmppUser.showPresence(isPush);
	}

	public void sendMessage(String peerQzId, String content) {
		xmppUser.sendMessage(peerQzId, content);
	}

	public void sendMessage(String peerQzId, String content, FileExtension fileExtension) {
		xmppUser.sendMessageWithFile(peerQzId, content, fileExtension);
	}

	// ---- called by XMPPUser ----

	public void onXMPPUserStatusChanged(XMPPUser user, boolean connected) {
		FileUtil.addLog("onXMPPUserStatusChanged() :: connected = " + connected, "DEBUG",
				ChatClient.class, TAG, null);
		if (!connected) {
			putAppStatusMapItem(application.getAccountMgr().getQzId(), false);
		}
	}

	public void publishFriendStatusChangedEvent(String qzId, boolean status) {
		for (FriendStatusListener listener : new ArrayList<FriendStatusListener>(friendStatusListeners)) {
			listener.onFriendStatusChanged(qzId, status);
		}
	}

	public Context getApplictionContext() {
		return context;
	}

	public Context getChatClientContext() {
		return context;
	}

	/** The call manager's answer to a conference request: which members are online. */
	public void onReceiveMeetingResult(Meeting meeting) {
		StringBuilder sb = new StringBuilder("onReceiveMeetingResult() ::");
		Iterator<Meeting.Member> members = meeting.getMembers();
		while (members.hasNext()) {
			Meeting.Member m = members.next();
			sb.append(" ").append(m.getJid()).append("=").append(m.getStatus());
		}
		FileUtil.addLog(sb.toString(), "DEBUG", ChatClient.class, TAG, null);
	}

	public String getServerIdFromQzAccountMgr() {
		return application.getAccountMgr().getQzMsgServerId();
	}

	public String getDeviceId() {
		return application.getAccountMgr().getDeviceId();
	}

	public void onReceiveFriendsUpdated() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				application.getFriendMgr().synchroFriendDataTask();
			}
		});
	}

	/** forceOffline: the account was taken over by another device, so this one logs out. */
	public void onReceiveBoundAccountsChanged(final Boolean forceOffline) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (forceOffline) {
					application.getCallMgr().pauseSoftphone(true);
					application.getAccountMgr().logoutAccount();
				} else {
					application.getAccountMgr().synchroBoundAccounts();
				}
			}
		});
	}

	public void onReceiveFriendAuthRequest() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				application.getMessageMgr().receiveFriendAuthMsg();
			}
		});
	}

	/** A call is coming in while SIP is paused: register so that it can be taken. */
	public void onReceiveCalling() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				CallMgr callMgr = application.getCallMgr();
				callMgr.setIsWakeupForIncomingcall(true);
				callMgr.regSoftphone();
			}
		});
	}

	public void onReceiveNewSysMessage(final TalkMessage message, final int sysMsgId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				application.getAccountMgr().setQzSysMsgId(sysMsgId);
				application.getMessageMgr().OnReceiveChatMessage(message);
			}
		});
	}

	/** The server asks this phone to send an SMS. */
	public void onReceiveSendSmsMsg(String phoneNumber, String content) {
		FileUtil.addLog("onReceiveSendSmsMsg() :: phone = " + phoneNumber, "DEBUG", ChatClient.class,
				TAG, null);
		SmsManager.getDefault().sendTextMessage(phoneNumber, null, content, null, null);
	}

	/** A friend joined: a system message marked with the friend's account type and uid. */
	public void onReceiveFriendNewRegister(String weiboUid, String weiboType, String screenName,
			String qzId, String lineNumber) {
		TalkMessage message = new TalkMessage();
		message.setUid(UUID.randomUUID().toString());
		message.setSessionUid("sysMsgId");
		message.setContent(screenName + " " + context.getResources().getString(R.string.friend_new_register_msg));
		message.setIsRead(false);
		message.setType("0");
		message.setMsgDirect(TalkMessage.MESSAGE_RECEIVE);
		message.setTime(DateTimeUtil.getCurrentTime());
		message.setNewRegisterWeiboType(weiboType);
		message.setNewRegisterWeiboUid(weiboUid);
		application.getMessageMgr().OnReceiveChatMessage(message);
	}

	public void onReceiveNewChatMessage(TalkMessage message) {
		application.getMessageMgr().OnReceiveChatMessage(message);
	}

	public void putAppStatusMapItem(String qzId, Boolean online) {
		application.putStatusMapItem(qzId, online);
	}

	public void onSaveMessageServerId(String serverId) {
		application.getAccountMgr().setQzMsgServerId(serverId);
	}

	public boolean isNetworkAvailable() {
		return application.getNetworkMgr().isNetworkAvailableNow();
	}

	public void onSendClientStartupInfoStart() {
		application.getAccountMgr().sendClientStartupInfo();
	}

	public void notificationMgrtoStartTimer() {
		application.getNotificationMgr().toStartTimer();
	}

	public void getNocallFromServer() {
		application.getCalllogMgr().getNocallFromServer();
	}
}
