/*
 * Started service that, in onCreate, opens the manager DAOs, starts friend, call-log and network
 * managers, and registers three broadcast receivers. It passes itself to the friend manager's init
 * as the InitFriendDataListener. The rest of startup continues in onInitFriendDataSuccess, which
 * initializes contacts, the chat connection, messages and calls in that order. onDestroy undoes
 * the receivers and deinitializes the managers. The static isRunning and ctx expose the live
 * instance to other code.
 */
package com.bellavia.weibocall.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.listener.InitFriendDataListener;
import com.bellavia.util.FileUtil;
import com.bellavia.weibocall.activity.HomeActivity;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.constant.UCPhoneBroadcastConstants;

public class WeiboCallMainService extends Service implements InitFriendDataListener{
	public static final int MSG_WHAT = 0;
	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean isRunning = false;
	/**
	 * Used as the Context for the explicit HomeActivity intents in the receivers. It is assigned
	 * in onCreate and never cleared.
	 */
	public static WeiboCallMainService ctx;

	UCPhoneApp application;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				return;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
		ctx = this;

		application = (UCPhoneApp) getApplication();
		// Shows both notifications unless the value returned is -1.
		if(application.getNotificationMgr().getSystemNoreadMns()!=-1){
			showIco();
		}
		// 根据软件类型选择数据库
		if (UCManagerApp.SORTWARE_TYPE.equals("weibocall")) {
			application.getFriendMgr().initDAO("");
			application.getContactMgr().initDAO("");
			application.getMessageMgr().initDAO("");
			application.getCalllogMgr().initDAO("");
		} else if (UCManagerApp.SORTWARE_TYPE.equals("ucc")) {
			application.getFriendMgr().initDAO(application.getAccountMgr().getQzId());
			application.getContactMgr().initDAO(application.getAccountMgr().getQzId());
			application.getMessageMgr().initDAO(application.getAccountMgr().getQzId());
			application.getCalllogMgr().initDAO(application.getAccountMgr().getQzId());
		}

		FileUtil.addLog("SORTWARE_TYPE=" + UCManagerApp.SORTWARE_TYPE, "DEBUG", WeiboCallMainService.class,
				"MainService", null);
		// 启动完服务后加载好友信息
		application.getFriendMgr().init(this);
		application.getCalllogMgr().init();
		application.initNetworkMgr();
		
		friendPushStatusChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Exceptions are caught and logged so a failure in refreshing or pushing status
				// does not escape onReceive.
				try {
					application.getFriendMgr().updateAllFriendsViews(false);
					application.getChatClient().changeQzIsPushFriendStatus(application.getAccountMgr().getQzIsPushFriendStatus());
				} catch (Exception e) {
					FileUtil.addLog(e.toString(), "ERROR",
							WeiboCallMainService.class,
							"MainService", e);
				}
			}
		};
		registerReceiver(friendPushStatusChangeReceiver, new IntentFilter(
				UCPhoneBroadcastConstants.ACTION_FRIEND_PUSH_STATUS_CHANGE));
		
		nocallClickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Clears the missed-call count to 0 before redrawing the notification.
				application.getAccountMgr().setQzNoCallNumber(0);
				application.getNotificationMgr().showNotification();
				// 如果程序已经开启了 就显示出来未接，没开启就开启。
					Intent intentHome = new Intent();
					// If an activity is showing, a broadcast lets it switch to the missed-call
					// view. Otherwise HomeActivity is launched with an extra that selects that
					// tab.
					if (application.isActivityShowing()) {
						intentHome
								.setAction(UCPhoneBroadcastConstants.ACTION_NO_CALL_MSG);
						sendBroadcast(intentHome);
					} else {
						intentHome.setClass(ctx, HomeActivity.class);
						// Starting an activity from a Service context requires
						// FLAG_ACTIVITY_NEW_TASK.
						intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentHome.putExtra("IfShowNoCallTab", true);
						startActivity(intentHome);
					}
				
			}
		};
		registerReceiver(nocallClickReceiver, new IntentFilter(
				UCPhoneBroadcastConstants.ACTION_WEIBO_CALL_NO_CLICK));
		//未读微呼
		noreadMnsClickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Same flow as the missed-call receiver, but for the unread count and its tab
				// extra.
				application.getAccountMgr().setQzNoReadMnsNumber(0);
				application.getNotificationMgr().showNoReadMnsNotification();
				// 如果程序已经开启了 就显示出来未读微呼，没开启就开启。
				Intent intentHome = new Intent();
				if (application.isActivityShowing()) {
					intentHome
							.setAction(UCPhoneBroadcastConstants.ACTION_NO_READ_MNS_MSG);
					sendBroadcast(intentHome);
				} else {
					intentHome.setClass(ctx, HomeActivity.class);
					intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentHome.putExtra("IfShowNoReadMnsTab", true);
					startActivity(intentHome);
				}
			}
		};
		registerReceiver(noreadMnsClickReceiver, new IntentFilter(
				UCPhoneBroadcastConstants.ACTION_WEIBO_MNS_NO_CLICK));
		
	}
	
	/**
	 * Redraws both the missed-call and the unread notifications.
	 */
	public void showIco(){
		application.getNotificationMgr().showNotification();
		application.getNotificationMgr().showNoReadMnsNotification();
	}
	/**
	 * These three are assigned in onCreate and unregistered in onDestroy. Each must be registered
	 * before onDestroy runs.
	 */
	BroadcastReceiver nocallClickReceiver;
	BroadcastReceiver noreadMnsClickReceiver;
	BroadcastReceiver friendPushStatusChangeReceiver;


	@Override
	public void onDestroy() {
		FileUtil.addLog("onDestroy() ...", "DEBUG", WeiboCallMainService.class,
				"MainService", null);
		// Receivers are removed first so no broadcast reaches managers that are being torn down
		// below.
		unregisterReceiver(friendPushStatusChangeReceiver);
		unregisterReceiver(noreadMnsClickReceiver);
		unregisterReceiver(nocallClickReceiver);
		application.getNotificationMgr().onDestroy();
		application.getMessageMgr().deinit();
		application.getCalllogMgr().deinit();
		application.getNetworkMgr().deInit();
		application.getCallMgr().deInit();
		application.getChatClient().deinit();
		application.getFriendMgr().deinit();
		application.getContactMgr().deinit();
		// Cleared last, after all managers have been deinitialized.
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; the service runs only through startService.
		return null;
	}

	@Override
	public void onInitFriendDataSuccess() {
		application.getContactMgr().init();
		application.getChatClient().connectChatServer();
		application.getMessageMgr().init();
		application.getCallMgr().init();
	}
}
