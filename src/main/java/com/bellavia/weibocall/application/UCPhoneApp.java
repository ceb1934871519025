/*
 * Application class that, after base setup, registers the home activity and the package-prefixed
 * broadcast actions, then makes its startup decision through a Handler message instead of inline.
 * When that message is handled, doPostAppCreatedTask reads the static isFromBootReceiver flag,
 * which ServiceBootReceiver sets. If the flag is set and auto-start is off, it kills the process.
 * Otherwise it starts WeiboCallMainService, but only when a non-empty account id is stored.
 */
package com.bellavia.weibocall.application;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.weibocall.activity.HomeActivity;
import com.bellavia.weibocall.constant.UCPhoneBroadcastConstants;
import com.bellavia.weibocall.service.WeiboCallMainService;

public class UCPhoneApp extends UCManagerApp {
	private static final int MSG_WHAT_POST_APPCREATED = 0;
	/**
	 * Starts false and is only ever set to true (by ServiceBootReceiver); nothing here resets it.
	 */
	public static boolean isFromBootReceiver = false; //是否从启动广播接收器来的

	@Override
	public void onCreate() {
		super.onCreate();
		// 获取NotificationMgr
		getNotificationMgr();
		setHomeActivityclass(HomeActivity.class);

		// 初始化UCPhoneBroadcast
		UCPhoneBroadcastConstants.init(this.getPackageName());

		setIntentActionString(
				UCPhoneBroadcastConstants.ACTION_WEIBO_CALL_NO_CLICK,
				UCPhoneBroadcastConstants.ACTION_WEIBO_MNS_NO_CLICK,
				UCPhoneBroadcastConstants.ACTION_NO_READ_MNS_TAB_MSG);

		// Queued rather than called directly, so the boot flag is read only when the main looper
		// handles the message after onCreate returns.
		handler.sendEmptyMessage(MSG_WHAT_POST_APPCREATED);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_POST_APPCREATED:
				doPostAppCreatedTask();
				break;
			default:
				break;
			}
		}
	};

	protected void doPostAppCreatedTask() {
		// 如果应用是被开机广播启动的
		// 1,如果设置自启动，继续
		// 2,如果没有设置自启动，终止进程
		if (isFromBootReceiver && !isAutoStartWhenOSBoot()) {
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			if (isAccountRegistered())
				startMainService();
		}
	}

	public void startMainService() {
		Intent mainServiceIntent = new Intent(this, WeiboCallMainService.class);
		startService(mainServiceIntent);
	}

	@Override
	public void stopMainService() {
		Intent mainServiceIntent = new Intent(this, WeiboCallMainService.class);
		stopService(mainServiceIntent);
	}

	private boolean isAutoStartWhenOSBoot() {
		// The default of true means a missing preference counts as auto-start enabled.
		return getAccountMgr().getDefaultSharedPreferences().getBoolean(
				"qzStartupAutoRun", true);
	}
	
	public boolean isAccountRegistered() {
		// A missing "qzId" key falls back to "", which counts as not registered.
		return (!getAccountMgr().getDefaultSharedPreferences().getString("qzId", "").equals(""));
	}
}
