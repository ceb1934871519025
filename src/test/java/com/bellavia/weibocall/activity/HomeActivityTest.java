/*
 * Robolectric tests of the home screen, run against the stub server that TestSupport points the
 * app at after signing in a fresh number and starting the main service. Home hosts its tabs as
 * embedded activities through its LocalActivityManager. Each test therefore allows embedded
 * launches first, then drives the bottom GridView and reads the shown tab back with tab(). The
 * tests cover tab switching and titles, the notification extras that choose the opening tab, the
 * once-a-day update dialog, and how connectivity broadcasts reach the More tab's banner and the
 * bar's badge. The service field connects each test to the @After teardown.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;
import com.bellavia.weibocall.service.WeiboCallMainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Set by each test that starts the main service and read by stopMainService. It stays null in
	 * a test that never starts it, and the teardown then does nothing.
	 */
	private WeiboCallMainService service;

	/** The service's chat task retries on the shared AsyncTask executor; end it with the test. */
	@After
	public void stopMainService() {
		if (service != null) {
			// Queued tasks are run out before onDestroy, not after it.
			TestSupport.runOutTasks();
			service.onDestroy();
		}
	}
	/**
	 * Runs parallel to TITLES: index i is the tab class expected after a click on grid position i,
	 * so the order must match the bar's item order.
	 */
	private static final Class<?>[] TABS = { RecordsActivity.class, ContactActivity.class, FriendActivity.class,
			TalkMnsActivity.class, MoreSetActivity.class };
	/**
	 * Title resources of the five bar items, in the same order as TABS. Position 3 is the messages
	 * tab, whose opening clears the unread count.
	 */
	private static final int[] TITLES = { R.string.gd_record_title, R.string.gd_contacts_title, R.string.gd_friend_title,
			R.string.gd_mns_title, R.string.gd_set_title };

	/** H1: Home opens on Friends; the bottom bar switches the five tabs hosted in the body. */
	@Test
	public void bottomBarSwitchesTheFiveTabs() {
		// The setup order matters: point the app at the stub, sign in, start the service, allow
		// embedded launches, and only then build Home.
		WeiboCallApp app = TestSupport.pointAppAtServer();
		TestSupport.signIn("13700060201");
		service = TestSupport.startMainService();
		TestSupport.allowEmbeddedActivities();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// With no extras Home opens on FriendActivity, which is TABS[2], not position 0.
		assertEquals(FriendActivity.class, tab(home).getClass());

		GridView grid = home.findViewById(R.id.grid);
		assertEquals(5, grid.getAdapter().getCount());
		// A nonzero unread count of 2 is set before the loop so the final assertion can show that
		// clicking position 3 reset it to 0.
		app.getAccountMgr().setQzNoReadMnsNumber(2);
		for (int i = 0; i < 5; i++) {
			// getView with a null convertView inflates a fresh row, so the title checked is what
			// the adapter draws now.
			TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.grTextTitle);
			assertEquals(app.getString(TITLES[i]), title.getText().toString());
			// The click passes a null view with position i and id i, so the listener can only go
			// by the position.
			grid.performItemClick(null, i, i);
			// Lets the work posted by the click run before the new tab is checked.
			TestSupport.idleFor(0);
			assertEquals(TABS[i], tab(home).getClass());
			// The current tab's decor view must be the first child of the body container, which
			// proves the body shows that tab and not a stale one.
			assertSame(tab(home).getWindow().getDecorView(), ((ViewGroup) home.findViewById(R.id.body)).getChildAt(0));
			// HomeActivityTabNum follows the clicked position, from 0 to 4.
			assertEquals(i, app.HomeActivityTabNum);
		}
		// opening Messages cleared the unread count
		assertEquals(0, (int) app.getAccountMgr().getQzNoReadMnsNumber());
	}

	/** The notification taps' extras choose Records or Messages. */
	@Test
	public void extrasChooseRecordsOrMessages() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		TestSupport.signIn("13700060202");
		service = TestSupport.startMainService();
		TestSupport.allowEmbeddedActivities();
		// Setting IfShowNoCallTab to true makes Home open on Records instead of Friends.
		Intent missed = new Intent(app, HomeActivity.class).putExtra("IfShowNoCallTab", true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, missed).setup().get();
		TestSupport.idleFor(0);
		assertEquals(RecordsActivity.class, tab(home).getClass());

		// A second Home is built from an intent carrying only IfShowNoReadMnsTab, and it opens on
		// TalkMnsActivity.
		Intent unread = new Intent(app, HomeActivity.class).putExtra("IfShowNoReadMnsTab", true);
		home = Robolectric.buildActivity(HomeActivity.class, unread).setup().get();
		TestSupport.idleFor(0);
		assertEquals(TalkMnsActivity.class, tab(home).getClass());
	}

	/** The daily update check offers a newer version once a day; its button opens the package URL. */
	@Test
	public void dailyUpdateCheckOffersANewerVersion() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		TestSupport.signIn("13700060203");
		service = TestSupport.startMainService();
		TestSupport.allowEmbeddedActivities();
		// The stub now reports version code 231, name 2.1.21 and the note "Faster calls", above
		// the 230 / 2.1.20 restored in finally. The dialog must show the name and the note
		// numbered as "1.".
		server.setAppVersion(231, "2.1.21", "Faster calls");
		try {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			// Waits for a showing dialog that has checkbtn_ok, so an unrelated dialog shown
			// earlier cannot satisfy the wait.
			TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.checkbtn_ok) != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(app.getString(R.string.have_new_version),
					((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
			String text = ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString();
			// The dialog text is passed as the failure message so a mismatch shows what was drawn.
			assertTrue(text, text.contains("2.1.21") && text.contains("1.Faster calls"));
			dialog.findViewById(R.id.checkbtn_ok).performClick();
			TestSupport.idleFor(0);
			// The OK button starts an ACTION_VIEW intent from the home activity, pointing at the
			// package path on the stub server.
			Intent view = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertTrue(view.getDataString().endsWith("/stub/com.bellavia.weibocall.apk"));

			// Counts the version requests so far. A second Home started the same day must add
			// none, and idleFor(100) gives any such request time to arrive.
			int checks = server.calls("/register/get_app_version").size();
			Robolectric.buildActivity(HomeActivity.class).setup();
			TestSupport.idleFor(100);
			assertEquals(checks, server.calls("/register/get_app_version").size());
		} finally {
			// Restored in finally so the newer version does not outlive this test, even when an
			// assertion fails.
			server.setAppVersion(230, "2.1.20", "");
		}
	}

	/** T2: network changes reach More's banner and the tab badge; network_set opens the wireless settings. */
	@Test
	public void networkStateReachesTheBannerAndTheBadge() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		TestSupport.signIn("13700060204");
		service = TestSupport.startMainService();
		TestSupport.allowEmbeddedActivities();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Starting on Wi-Fi gives the baseline: banner hidden and badge invisible.
		setNetwork(app, cm, ConnectivityManager.TYPE_WIFI, 0);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = home.findViewById(R.id.grid);
		// Position 4 is MoreSetActivity, whose banner and network type views are read below.
		grid.performItemClick(null, 4, 4);
		TestSupport.idleFor(0);
		MoreSetActivity more = (MoreSetActivity) tab(home);
		View banner = more.findViewById(R.id.moreset_network_layout);
		TextView type = more.findViewById(R.id.network_type);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.INVISIBLE, badge(grid));

		// A null active network means no connection; only the broadcast tells the app about it.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idleFor(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(app.getString(R.string.network_type_null), type.getText().toString());
		assertEquals(View.VISIBLE, badge(grid));

		// EDGE reads as 2G, so banner and badge stay visible and the text changes to
		// network_type_2g.
		setNetwork(app, cm, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(app.getString(R.string.network_type_2g), type.getText().toString());
		assertEquals(View.VISIBLE, badge(grid));

		// UMTS hides both banner and badge again, so here only no network and 2G show them.
		setNetwork(app, cm, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.INVISIBLE, badge(grid));

		// The wireless settings are started through the app context, which is why the app's shadow
		// is read and not the activity's.
		more.findViewById(R.id.network_set).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		// a change still queued when a More screen closes goes with it
		ActivityController<MoreSetActivity> closing = Robolectric.buildActivity(MoreSetActivity.class).setup();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Stepping the main looper one task at a time, instead of idling, stops right after
		// MSG_WHAT_NETWORK_CHANGE is queued, so the screen is destroyed while the message is still
		// pending.
		while (!closing.get().handler.hasMessages(MoreSetActivity.MSG_WHAT_NETWORK_CHANGE)) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		closing.destroy();
		// Runs whatever is left after the destroy; the test passes only if that does not throw.
		TestSupport.idleFor(0);
	}

	/**
	 * Makes the given type and subtype the connected active network, broadcasts
	 * CONNECTIVITY_ACTION, and idles so the receivers have run before callers assert.
	 */
	private static void setNetwork(WeiboCallApp app, ConnectivityManager cm, int type, int subType) {
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
				subType, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idleFor(0);
	}

	/** The More tab's network badge as the bar draws it. */
	private static int badge(GridView grid) {
		// Position 4 is More. image_title's visibility is the badge: VISIBLE with no network or
		// 2G, INVISIBLE otherwise.
		return grid.getAdapter().getView(4, null, grid).findViewById(R.id.image_title).getVisibility();
	}


	/**
	 * Package-private so other tests in the package can read the tab Home currently shows.
	 */
	static Activity tab(HomeActivity home) {
		return home.getLocalActivityManager().getCurrentActivity();
	}
}
