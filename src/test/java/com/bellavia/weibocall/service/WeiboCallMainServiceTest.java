/*
 * Exercises the main service's logo notification and the broadcasts its taps send. In one test the
 * StubServer holds a missed call. The test waits for the notification text to show a count of one,
 * fires the notification's tap intent, and checks that the count is cleared, the plain service
 * text returns and Home opens on Records. In the other test Home is already running with three
 * unread messages. The test sends the tap action directly and checks that the count is cleared, no
 * activity is started and Home shows the messages screen.
 */
package com.bellavia.weibocall.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bellavia.uc.manager.NotificationMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.activity.HomeActivity;
import com.bellavia.weibocall.activity.HomeActivityTest;
import com.bellavia.weibocall.activity.RecordsActivity;
import com.bellavia.weibocall.activity.TalkMnsActivity;
import com.bellavia.weibocall.application.WeiboCallApp;
import com.bellavia.weibocall.constant.UCPhoneBroadcastConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import stub.StubServer;

/** T8: the service's notifications and what tapping them does. */
@RunWith(RobolectricTestRunner.class)
public class WeiboCallMainServiceTest {

	/**
	 * Set only once a test starts the service; the teardown uses it to stop that service.
	 */
	private WeiboCallMainService service;

	/** The service's chat task retries on the shared AsyncTask executor; end it with the test. */
	@After
	public void stopMainService() {
		if (service != null) {
			TestSupport.runOutTasks();
			service.onDestroy();
		}
	}

	/** A missed call shows its count; the tap clears it, restores the status icon and opens Home on Records. */
	@Test
	public void missedCallNotificationTapOpensRecords() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13700060401");
		app.getAccountMgr().setQzShowNotificationsIcon(true);
		server.addMissedCall(me, "Bob", "10819999");
		service = TestSupport.startMainService();
		TestSupport.allowEmbeddedActivities();
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		// Before the missed call is picked up, the logo notification shows the plain service text.
		assertEquals(app.getString(R.string.weibocallservices), text(notifications.getNotification(NotificationMgr.LOGO_ID)));
		// The count arrives in the background, so the test polls until the text reads the
		// count-of-one string.
		TestSupport.waitFor("the missed-call notification", () -> app.getString(R.string.nocallnum, 1)
				.equals(text(notifications.getNotification(NotificationMgr.LOGO_ID))));
		assertEquals(1, (int) app.getAccountMgr().getQzNoCallNumber());
		Notification missed = notifications.getNotification(NotificationMgr.LOGO_ID);
		PendingIntent tap = missed.contentIntent;
		// The tap sends a broadcast rather than starting an activity itself; the activity appears
		// only after its receiver runs.
		assertTrue(shadowOf(tap).isBroadcast());

		tap.send();
		// Lets the receiver run on the main looper before the results are read.
		TestSupport.idleFor(0);
		assertEquals(0, (int) app.getAccountMgr().getQzNoCallNumber());
		assertEquals(app.getString(R.string.weibocallservices),
				text(notifications.getNotification(NotificationMgr.LOGO_ID)));
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Home is built from the intent the tap started, so the embedded screen it picks comes
		// from that intent.
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		TestSupport.idleFor(0);
		assertEquals(RecordsActivity.class, activity.getLocalActivityManager().getCurrentActivity().getClass());
	}

	/** The unread-message tap clears the count; with Home showing it only tells Home to switch to Messages. */
	@Test
	public void unreadMessageTapSwitchesHomeToMessages() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		TestSupport.signIn("13700060402");
		service = TestSupport.startMainService();
		TestSupport.allowEmbeddedActivities();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		app.getAccountMgr().setQzNoReadMnsNumber(3);

		// Sends the tap's action directly, without going through a notification.
		app.sendBroadcast(new Intent(UCPhoneBroadcastConstants.ACTION_WEIBO_MNS_NO_CLICK));
		TestSupport.idleFor(0);
		assertEquals(0, (int) app.getAccountMgr().getQzNoReadMnsNumber());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(TalkMnsActivity.class, home.getLocalActivityManager().getCurrentActivity().getClass());
	}

	private static String text(Notification n) {
		// A missing notification gives null. A notification without text gives the string "null",
		// because String.valueOf is called on a null CharSequence.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
