/*
 * Follows a registered user from the splash screen. The first test waits past the splash delay and
 * checks that the splash hands over to Home and finishes. It then builds Home, checks that Home
 * asks for the main service, and waits for friends, the chat sign-in and the SIP service to come
 * up. The second test puts the preferences back into the old layout and starts the splash. It
 * checks that the keys are moved, the bound accounts are fetched again for the user's id and Home
 * still follows.
 */
package com.bellavia.weibocall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.activity.HomeActivity;
import com.bellavia.weibocall.activity.HomeActivityTest;
import com.bellavia.weibocall.application.WeiboCallApp;
import com.bellavia.weibocall.service.WeiboCallMainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** S1: a registered user starts the app. */
@RunWith(RobolectricTestRunner.class)
public class RegisteredStartTest {

	private WeiboCallMainService service;

	/** The service's chat task retries on the shared AsyncTask executor; end it with the test. */
	@After
	public void stopMainService() {
		if (service != null) {
			TestSupport.runOutTasks();
			service.onDestroy();
		}
	}

	/** The splash opens Home, which starts the main service: friends, chat and SIP come up. */
	@Test
	public void registeredUserLandsOnHomeWithTheServicesUp() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13700060101");
		String bob = server.registerAccount("13700060102");
		server.makeFriends(me, bob);

		SlashActivity splash = Robolectric.buildActivity(SlashActivity.class).setup().get();
		// Idles 1500 ms, long enough for the splash to move on to the next screen.
		TestSupport.idleFor(1500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		TestSupport.allowEmbeddedActivities();
		// Building Home only records a request to start the service; the service itself is created
		// by the startMainService call below.
		Robolectric.buildActivity(HomeActivity.class, next).setup();
		assertEquals(WeiboCallMainService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		service = TestSupport.startMainService();
		assertTrue(WeiboCallMainService.isRunning);
		// Each of these comes up in the background, so the test polls for it instead of asserting
		// at once.
		TestSupport.waitFor("friends loaded", () -> app.getFriendMgr().getFriendByQzId(bob) != null);
		TestSupport.waitFor("signed in to the chat server", () -> server.isOnline(me));
		TestSupport.waitFor("the SIP service bound", () -> app.getCallMgr().sipService != null);
	}

	/** Version 1 preferences (qzLoginAccount) are rewritten once and the bound accounts fetched again. */
	@Test
	public void versionOnePreferencesAreUpgraded() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		String phone = "13700060103";
		String me = TestSupport.signIn(phone);
		SharedPreferences prefs = app.getAccountMgr().getDefaultSharedPreferences();
		// Removes the new phone key and writes the old login key and flag, recreating version 1
		// preferences.
		prefs.edit().remove("qzRegisterPhoneNumber").putString("qzLoginAccount", phone)
				.putBoolean("qzOldFlag", true).commit();
		// read at the manager's start, as initQzInfo does when these preferences already exist
		app.getAccountMgr().getQzId();
		app.getAccountMgr().getQzCheckToken();

		SlashActivity splash = Robolectric.buildActivity(SlashActivity.class).setup().get();
		// The upgrade has already run by the time the splash is built, before any idling.
		assertFalse(prefs.contains("qzLoginAccount"));
		assertFalse(prefs.contains("qzOldFlag"));
		assertEquals(me, prefs.getString("qzId", ""));
		assertEquals(phone, prefs.getString("qzRegisterPhoneNumber", ""));
		TestSupport.waitFor("the bound accounts synchronised", () -> !prefs.getString("qzAddrUid", "").isEmpty());
		// Only the last recorded call to the bound-accounts endpoint is checked, and its q
		// parameter must be the user's id.
		assertEquals(me, TestSupport.server().calls("/api2/register/get_bound_accounts")
				.get(TestSupport.server().calls("/api2/register/get_bound_accounts").size() - 1).get("q"));

		TestSupport.idleFor(1500);
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
