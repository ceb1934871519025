/*
 * Robolectric tests of leaving the app. They cover the More tab's exit button, confirmed in its
 * dialog, and the server refusing start_up for a number bound to another device. Each test signs
 * in a fresh number against the stub server, and openMore reaches the More tab through Home's
 * bottom bar. Exit depends on the account's keep-service setting: when it is off, exit stops the
 * main service, zeroes the missed call count and ends the chat session; when it is on, exit only
 * finishes the screen.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.GridView;

import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;
import com.bellavia.weibocall.service.WeiboCallMainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** J4: leaving the app from the More tab, and the server's forced logout. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	/**
	 * startUpRefusedLogsOut stops the service itself and then sets this back to null, so the
	 * teardown does not destroy it twice.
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

	/** login_out_btn, confirmed, with the service not kept: counters zeroed, chat closed, main service stopped. */
	@Test
	public void exitButtonStopsTheService() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13700060301");
		service = TestSupport.startMainService();
		TestSupport.allowEmbeddedActivities();
		// The chat login is awaited first, so the later sign-out wait shows that exit closed a
		// live session.
		TestSupport.waitFor("signed in to the chat server", () -> server.isOnline(me));
		// Turns keeping the service off; the default is covered by the next test.
		app.getAccountMgr().setQzExitAliveService(false);
		// A nonzero missed call count, so the reset to 0 can be seen.
		app.getAccountMgr().setQzNoCallNumber(2);
		MoreSetActivity more = openMore(Robolectric.buildActivity(HomeActivity.class).setup().get());

		more.findViewById(R.id.login_out_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_true_btn).performClick();
		TestSupport.idleFor(0);
		// Robolectric records stopService calls instead of performing them, so the recorded stop
		// is checked.
		assertEquals(WeiboCallMainService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, (int) app.getAccountMgr().getQzNoCallNumber());
		assertTrue(more.isFinishing());
		TestSupport.waitFor("signed out of the chat server", () -> !server.isOnline(me));
		// the account stays: the next start opens Home again
		assertEquals(me, app.getAccountMgr().getDefaultSharedPreferences().getString("qzId", ""));
	}

	/** With "keep the service on exit" on (the default), exit only closes the screen. */
	@Test
	public void exitKeepsTheServiceByDefault() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		TestSupport.signIn("13700060302");
		service = TestSupport.startMainService();
		TestSupport.allowEmbeddedActivities();
		MoreSetActivity more = openMore(Robolectric.buildActivity(HomeActivity.class).setup().get());

		more.findViewById(R.id.login_out_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_true_btn).performClick();
		TestSupport.idleFor(0);
		assertTrue(more.isFinishing());
		// Null means no stopService was recorded.
		assertNull(shadowOf(app).getNextStoppedService());
	}

	/**
	 * The number was registered on another phone: start_up answers 40106, the account is logged out,
	 * open screens close and the registration screen opens; the saved user agent survives.
	 */
	@Test
	public void startUpRefusedLogsOut() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String phone = "13700060303";
		TestSupport.signIn(phone);
		// getCode and verifyAndBind with the stub's SMS code bind the same number to
		// "another-phone", so the server refuses this device's start_up.
		app.getHttpMgr().getCode(phone, "another-phone", "86");
		app.getHttpMgr().verifyAndBind("", "", phone, "another-phone", TestSupport.smsCode(phone));
		SharedPreferences prefs = app.getAccountMgr().getDefaultSharedPreferences();
		// commit() saves the value before the logout runs, so its survival can be checked at the
		// end.
		prefs.edit().putString("userAgentString", "TestAgent/1.0").commit();

		TestSupport.allowEmbeddedActivities();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// The empty loop drains the recorded started activities, so the only one left afterwards
		// is the one the logout starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		// The service starts only after both screens are open, so the refusal finds them open and
		// must close them.
		service = TestSupport.startMainService();
		TestSupport.waitFor("logged out", () -> home.isFinishing());
		TestSupport.idleFor(0);
		// the stop the app asked for, which Robolectric only records, once the logout's queued tasks have run
		stopMainService();
		service = null;

		assertEquals("", prefs.getString("qzId", ""));
		// Passes when qzCheckToken is absent or empty.
		assertFalse(prefs.contains("qzCheckToken") && !prefs.getString("qzCheckToken", "").isEmpty());
		assertEquals("TestAgent/1.0", prefs.getString("userAgentString", ""));
		assertEquals(WeiboCallMainService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(feedback.isFinishing());
		assertEquals(FirstActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Clicks position 4 of Home's bar and lets the click's tasks run; the embedded activity then
	 * shown is the More tab.
	 */
	private static MoreSetActivity openMore(HomeActivity home) {
		GridView grid = home.findViewById(R.id.grid);
		grid.performItemClick(null, 4, 4);
		TestSupport.idleFor(0);
		return (MoreSetActivity) home.getLocalActivityManager().getCurrentActivity();
	}
}
