/*
 * Posts, updates and cancels Android status-bar notifications for an ongoing app-status entry,
 * missed calls, unread messages and active calls, and plays vibration and ringtone alerts for new
 * messages. Callers must supply icons and title through setSystemInfo, the activity to open
 * through setHomeActivityclass, and the broadcast actions through setIntentActionString before
 * showing anything, because those fields start as -1 or empty strings. Status, missed-call and
 * in-call notifications share LOGO_ID, so each replaces the previous one; unread messages use
 * MNS_LOGO_ID. The ifShowMnsNotification flag gates unread-message notifications: toStartTimer
 * closes it, and a Timer task opens it 20 seconds later and posts any pending unread count then.
 */
package com.bellavia.uc.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.bellavia.softphone.models.CallInfo;
import com.bellavia.uc.R;
import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.constant.UCBroadcastConstants;
import com.bellavia.util.FileUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通知事件管理器
 * 
 */
public class NotificationMgr {

	/** 通知事件的Logo id */
	public static int LOGO_ID = 20121224;

	/** 消息的的Logo id */
	public static int MNS_LOGO_ID = LOGO_ID + 1;

	/** 延迟20秒后，显示通通知事件栏 */
	private static final int NOT_TO_SHOW_NOTIFICATION_TIME = 20000;

	/** 延迟时间 */
	private static final int DELAY_TO_VIBRATOR_TIME = 1000;

	/**
	 * notificationTimer drives the 20-second gate and vibratorTimer the 1-second delayed alert;
	 * each is replaced rather than reused, because a cancelled java.util.Timer cannot schedule
	 * again.
	 */
	private Timer notificationTimer;
	private Timer vibratorTimer;

	/** 系统通知事件管理器 */
	NotificationManager notificationManager;
	UCManagerApp application;
	/**
	 * Vibration pattern of 0 ms wait then 300 ms on; it is passed with repeat index -1, so it
	 * plays once.
	 */
	long[] pattern = { 0, 300 };
	private Vibrator vibrator;
	private Ringtone ringtone;
	/**
	 * Gate for posting unread-message notifications while the app is in the background; it becomes
	 * true only when NotificationTimerTask runs or through the setter.
	 */
	private boolean ifShowMnsNotification = false;
	
	public NotificationMgr(UCManagerApp application) {
		this.application = application;
		notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		ifShowMnsNotification = false;
	}

	/** 通知事件单击时打开的class */
	Class<?> homeActivityclass = null;

	/**
	 * 通知事件单击行为
	 */
	String intentActionNocallClick = "";

	/**
	 * 消息提示单击行为
	 */
	String intentActionNoreadMns = "";
	String intentActionNoreadTabMns = "";

	public void showNotification() {
		// num is the stored missed-call count; it decides among the three branches below.
		int num = application.getAccountMgr().getQzNoCallNumber();
		// 显示通知事件提示栏
		if (application.getAccountMgr().getQzShowNotificationsIcon()
				&& num == 0) {
			// With the status icon enabled and no missed calls, post a non-clearable ongoing entry
			// that opens homeActivityclass, which therefore must be set first.
			Intent intent = new Intent();
			intent.setClass(application, homeActivityclass);
			// 声明一个通知事件
			Notification notification = new Notification(systemIco,
					systemTitle, System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(
					application, 0, intent, 0);
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.iconLevel = 1;
			notification.setLatestEventInfo(application, systemTitle,
					systemContentServices, contentIntent);
			// 显示事件
			notificationManager.notify(LOGO_ID, notification);
		} else if (num > 0) {
			// Missed calls take precedence over the icon setting: with num=2 the entry shows the
			// missed-call text for 2 and, when tapped, broadcasts intentActionNocallClick,
			// replacing the status entry under the same id.
			Intent intentHome = new Intent(intentActionNocallClick);
			// 声明一个通知事件
			Notification notification = new Notification(systemNoCall,
					systemTitle, System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getBroadcast(
					application, 0, intentHome, 0);
			notification.setLatestEventInfo(application, systemTitle,
					application.getResources().getString(R.string.nocallnum, num), contentIntent);
			// 显示事件
			notificationManager.notify(LOGO_ID, notification);
		} else {
			// No missed calls and the icon disabled, so whatever is under LOGO_ID is removed,
			// including an in-call notification.
			notificationManager.cancel(LOGO_ID);
		}
	}

	/**
	 * 在20秒后，才开始显示通知事件提示栏
	 */
	public void toStartTimer() {
		// Closes the gate so unread messages produce no notification until the new timer fires.
		ifShowMnsNotification = false;
		// Cancelling the old timer makes repeated calls restart the 20-second window instead of
		// stacking tasks.
		if (notificationTimer != null) {
			notificationTimer.cancel();
			notificationTimer.purge();
			notificationTimer = null;
		}

		// 20秒后，开始显示Mns通知事件提示栏
		notificationTimer = new Timer();
		notificationTimer.schedule(new NotificationTimerTask(),
				NOT_TO_SHOW_NOTIFICATION_TIME);
	}

	/**
	 * Example with num=1: if the app is in the background and the gate is open, post the
	 * notification; if it is in the foreground on a tab other than 3, alert after 1 second,
	 * broadcast to the tab and store 0. Any other case, including the gate still closed, cancels
	 * the unread notification.
	 */
	public void showNoReadMnsNotification() {
		int num = application.getAccountMgr().getQzNoReadMnsNumber();
		// 如果程序活动窗口没有显示，显示通知事件提示栏
		if (num > 0 && !application.isActivityShowing() && ifShowMnsNotification ) {
			showMnsNotification(num);
		}
		// 如果程序活动窗口显示，并且程序当前不是在消息界面，显示震动
		else if (num > 0 && application.isActivityShowing()
				&& application.HomeActivityTabNum != 3) {
			showMnsNotificationDelayVibrator();
			Intent intent = new Intent(intentActionNoreadTabMns);
			application.sendBroadcast(intent);
			application.getAccountMgr().setQzNoReadMnsNumber(num - 1);
		} else {
			notificationManager.cancel(MNS_LOGO_ID);
		}
	}

	public void showMnsNotification(int num) {
		// 没有阅读的消息数目，来进行提示
		Intent intentHome = new Intent(intentActionNoreadMns);
		// 声明一个通知事件
		Notification notification = new Notification(systemNoreadMns,
				systemTitle, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getBroadcast(application, 0,
				intentHome, 0);
		// 默认使用指示灯，按设置加上声音和震动
		int defaults = Notification.DEFAULT_LIGHTS;
		if (application.getAccountMgr().getQzBaseGetMsgRing()) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (application.getAccountMgr().getQzBaseGetMsgVibrator()) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		notification.defaults = defaults;
		notification.setLatestEventInfo(application, systemTitle,
				application.getResources().getString(R.string.no_readnum, num),
				contentIntent);
		// When the system ring mode says not to vibrate but the account enables message vibration,
		// vibrate directly with the pattern so the user still feels the message.
		AudioManager mAudioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
		boolean shouldVibrate = mAudioManager
				.shouldVibrate(AudioManager.VIBRATE_SETTING_ON);
		if (!shouldVibrate
				&& application.getAccountMgr().getQzBaseGetMsgVibrator()) {
			if (vibrator == null) {
				vibrator = (Vibrator) application
						.getSystemService(Context.VIBRATOR_SERVICE);
			}
			vibrator.vibrate(pattern, -1);
		}

		// 显示事件
		notificationManager.notify(MNS_LOGO_ID, notification);
	}

	/** 在1秒后再震动一次 */
	public void showMnsNotificationDelayVibrator() {
		// Restarts the 1-second delay so rapid calls end in one alert rather than several.
		if (vibratorTimer != null) {
			vibratorTimer.cancel();
			vibratorTimer.purge();
			vibratorTimer = null;
		}
		vibratorTimer = new Timer();
		vibratorTimer.schedule(new VibratorTimerTask(), DELAY_TO_VIBRATOR_TIME);
	}

	/**
	 * Shows a non-clearable ongoing call entry under LOGO_ID, replacing any status or missed-call
	 * entry; tapping it launches the call UI with the CallInfo under the extra "call_info".
	 */
	public void showNotificationForCall(CallInfo callInfo){
		Notification inCallNotification = new Notification(R.drawable.softphone_ic_incall_ongoing, systemTitle, System.currentTimeMillis());
		inCallNotification.flags |= Notification.FLAG_NO_CLEAR;//不可以清除
		inCallNotification.flags |= Notification.FLAG_ONGOING_EVENT;
      Intent notificationIntent = new Intent(UCBroadcastConstants.ACTION_WEIBOCALL_SIP_CALL_UI);
      notificationIntent.putExtra("call_info", callInfo);
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      
      PendingIntent contentIntent = PendingIntent.getActivity(application, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        
        inCallNotification.setLatestEventInfo(application, application.getText(R.string.notif_title), "", contentIntent);
        notificationManager.notify(LOGO_ID, inCallNotification);
	}
	/**
	 * Vibrator and ringtone are fetched lazily and reused. When reached through VibratorTimerTask,
	 * this runs on the Timer thread, not the UI thread.
	 */
	public void showMnsNotificationImmediatelyVibrator() {
		if (vibrator == null) {
			vibrator = (Vibrator) application
					.getSystemService(Context.VIBRATOR_SERVICE);
		}
		// Vibration and ringtone each follow their own account setting, so either, both or neither
		// may play.
		if (application.getAccountMgr().getQzBaseGetMsgVibrator()) {
			vibrator.vibrate(pattern, -1);
		}
		if (ringtone == null) {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			ringtone = RingtoneManager
					.getRingtone(application, notification);
		}
		if (application.getAccountMgr().getQzBaseGetMsgRing()) {
			ringtone.play();
		}
	}

	/**
	 * Releases everything this manager started and removes both of its notifications.
	 */
	public void onDestroy() {
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (ringtone != null) {
			ringtone = null;
		}
		// Timers are cancelled so their threads stop and no pending task posts a notification
		// after destruction.
		if (notificationTimer != null) {
			notificationTimer.cancel();
			notificationTimer.purge();
			notificationTimer = null;
		}
		if (vibratorTimer != null) {
			vibratorTimer.cancel();
			vibratorTimer.purge();
			vibratorTimer = null;
		}
		notificationManager.cancel(LOGO_ID);
		notificationManager.cancel(MNS_LOGO_ID);
	}

	/**
	 * 系统通知显示参数：图标、标题、内容
	 */
	int systemIco = -1;
	String systemTitle = "";
	String systemContentServices = "";

	/**
	 * 未接来电通知的图标
	 */
	int systemNoCall = -1;

	/**
	 * 未读消息通知的图标
	 */
	int systemNoreadMns = -1;

	/**
	 * 延迟20秒通知事件TimerTask
	 */
	private class NotificationTimerTask extends TimerTask {

		@Override
		public void run() {
			// 20秒后，开始显示Mns通知事件提示栏
			ifShowMnsNotification = true;
			// Runs on the Timer thread. The gate is opened first, so later
			// showNoReadMnsNotification calls can post directly; here the notification is posted
			// only if messages are unread and no activity is showing.
			int num = application.getAccountMgr().getQzNoReadMnsNumber();
			if (num > 0 && !application.isActivityShowing()) {
				showMnsNotification(num);
			} 
			FileUtil.addLog("NotificationMgr--NotificationTimerTask num="
					+ num + " || ifShowMnsNotification="
					+ ifShowMnsNotification, "DEBUG",
					NotificationMgr.class, "NotificationMgr", null);
		}
	}

	/**
	 * 延迟震动通知TimerTask
	 */
	private class VibratorTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on vibratorTimer's thread one second after showMnsNotificationDelayVibrator.
			showMnsNotificationImmediatelyVibrator();
		}
	}

	public boolean isIfShowMnsNotification() {
		return ifShowMnsNotification;
	}

	/**
	 * Lets callers open or close the gate directly, without waiting for the timer.
	 */
	public void setIfShowMnsNotification(boolean ifShowMnsNotification) {
		this.ifShowMnsNotification = ifShowMnsNotification;
	}

	public void setHomeActivityclass(Class<?> homeActivityclass) {
		this.homeActivityclass = homeActivityclass;
	}

	/**
	 * Actions for the broadcasts sent on a missed-call tap, an unread-message tap and the in-app
	 * unread-tab update.
	 */
	public void setIntentActionString(String intentNocallClick,
			String intentNoreadMns, String intentNoreadTabMns) {
		this.intentActionNocallClick = intentNocallClick;
		this.intentActionNoreadMns = intentNoreadMns;
		this.intentActionNoreadTabMns = intentNoreadTabMns;
	}

	/**
	 * Must be called before any show method, since the notifications are built from these icon ids
	 * and texts.
	 */
	public void setSystemInfo(int systemIco, String systemTitle,
			String systemContentServices, int systemNoCall, int systemNoreadMns) {
		this.systemIco = systemIco;
		this.systemTitle = systemTitle;
		this.systemContentServices = systemContentServices;
		this.systemNoCall = systemNoCall;
		this.systemNoreadMns = systemNoreadMns;
	}

	public int getSystemNoreadMns() {
		return systemNoreadMns;
	}
}
