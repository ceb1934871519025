/*
 * Tests the basic settings screen reached from More. Each setting is a checkbox row in one of four
 * lists, found by its title string, and a tap should flip both the box and a boolean in the
 * account's default shared preferences. The other two tests follow the side effects of two
 * settings. One is the mobile-data switch on HttpUtil requests and on network listeners; the other
 * is the push-friend-status switch on the presence the chat server delivers. The row helpers
 * assume all rows are laid out with no header, so a child index equals its adapter position.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.manager.NetworkManager;
import com.bellavia.uc.manager.NotificationMgr;
import com.bellavia.util.HttpUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BasicSetActivityTest {

	/** T1: More's "basic settings" row opens the settings; each row flips its box and its stored preference. */
	@Test
	public void eachRowTogglesItsPreference() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		BasicSetActivity set = openBasicSettings();
		// Stored values are read from the account manager's preferences, the same store a reopened
		// screen reads back.
		SharedPreferences prefs = app.getAccountMgr().getDefaultSharedPreferences();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// Each pair holds the list containing the row and the row's title. rows[i] belongs to
		// keys[i], so both arrays must keep the same order.
		int[][] rows = { { R.id.mediaSetList, R.string.base_dial_tone }, { R.id.mediaSetList, R.string.show_notifications_icon },
				{ R.id.mediaSetList, R.string.base_get_msg_ring }, { R.id.mediaSetList, R.string.base_get_msg_vibrator },
				{ R.id.netSetList, R.string.base_network }, { R.id.stateSetList, R.string.push_friend_status },
				{ R.id.systemSetList, R.string.startup_auto_run }, { R.id.systemSetList, R.string.exit_alive_service } };
		String[] keys = { "qzIsBaseDialTone", "qzShowNotificationsIcon", "qzBaseGetMsgRing", "qzBaseGetMsgVibrator",
				"qzIfAllowBaseNetwork", "qzIsPushFriendStatus", "qzStartupAutoRun", "qzExitAliveService" };
		for (int i = 0; i < rows.length; i++) {
			String title = set.getString(rows[i][1]);
			// The starting state is read rather than assumed, so any default value passes.
			boolean before = rowBox(set, rows[i][0], title).isChecked();
			// The first tap flips the setting and the second restores it, so each row ends as it
			// started.
			for (int tap = 1; tap <= 2; tap++) {
				boolean now = tapRow(set, rows[i][0], title).isChecked();
				assertEquals(keys[i], tap == 1 ? !before : before, now);
				// The default !now makes a missing key fail, since getBoolean returns the default
				// only when the key is absent.
				assertEquals(keys[i], now, prefs.getBoolean(keys[i], !now));
				// Index 1 is the show-notifications-icon row.
				if (i == 1) {
					// the status icon follows the setting
					assertEquals(now, shadowOf(nm).getNotification(NotificationMgr.LOGO_ID) != null);
				}
			}
		}
		// A third tap leaves the icon setting opposite to its starting value; the reopened screen
		// is expected to show it checked.
		tapRow(set, R.id.mediaSetList, set.getString(R.string.show_notifications_icon));
		// a new screen reads the stored values back
		set.finish();
		BasicSetActivity reopened = Robolectric.buildActivity(BasicSetActivity.class).setup().get();
		assertTrue(rowBox(reopened, R.id.mediaSetList, reopened.getString(R.string.show_notifications_icon)).isChecked());
	}

	/** Mobile data off: the network listeners hear of it and HttpUtil sends nothing over mobile data, but registration still goes. */
	@Test
	public void mobileDataOffStopsRequestsOnMobileNetwork() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		String base = "http://127.0.0.1:" + TestSupport.server().httpPort() + "/";
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network mobile, which is the case the data switch governs.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		List<NetworkManager.NetworkChangedEvent> events = new ArrayList<NetworkManager.NetworkChangedEvent>();
		// Registered before the tap so that exactly the one event it causes is counted.
		app.getNetworkMgr().addListener(events::add);

		BasicSetActivity set = openBasicSettings();
		// The tap turns mobile data off, leaving the box unchecked.
		assertFalse(tapRow(set, R.id.netSetList, set.getString(R.string.base_network)).isChecked());
		assertEquals(1, events.size());
		assertEquals(NetworkManager.EVENT_TYPE_ALLOW_CHANGED, events.get(0).eventType);
		assertFalse(events.get(0).isNetworkAllowed);

		int asked = TestSupport.server().calls("/register/get_app_version").size();
		// Refused inside HttpUtil with the error code "noActiveNet"; the unchanged call count
		// shows nothing reached the server.
		RetMsg refused = HttpUtil.normalHttpPost(base + "register/get_app_version", null, app);
		assertEquals("noActiveNet", refused.getErrorCode());
		assertEquals(asked, TestSupport.server().calls("/register/get_app_version").size());
		int coded = TestSupport.server().calls("/api2/register/get_code_mobile").size();
		// The get_code_mobile path is still sent, as the raised count shows, so registration works
		// without mobile data.
		RetMsg exempt = HttpUtil.normalHttpPost(base + "api2/register/get_code_mobile", null, app);
		assertEquals(coded + 1, TestSupport.server().calls("/api2/register/get_code_mobile").size());
		assertFalse("noActiveNet".equals(exempt.getErrorCode()));

		// A second tap allows mobile data again, and the same request now succeeds.
		assertTrue(tapRow(set, R.id.netSetList, set.getString(R.string.base_network)).isChecked());
		assertEquals("success", HttpUtil.normalHttpPost(base + "register/get_app_version", null, app).getMsgType());
	}

	/** Push friend status: the service hands the setting to the chat client, whose new presence brings the friends' presence. */
	@Test
	public void pushFriendStatusReachesTheChatServer() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		String me = TestSupport.signIn("13800001201");
		String[] friend = TestSupport.server().account(TestSupport.server().registerAccount("13800001202"));
		TestSupport.server().makeFriends(me, friend[0]);
		// Turned off before the service starts, so the chat client starts without friend presence.
		app.getAccountMgr().setQzIsPushFriendStatus(false);
		TestSupport.startMainService();
		TestSupport.waitFor("online", () -> TestSupport.server().isOnline(me));

		// A second connection plays the friend's own phone.
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", TestSupport.server().xmppPort()));
		other.connect();
		// Logs in with the stored account's id and, as Smack's password argument, its entry at
		// index 1.
		other.login(friend[0], friend[1], "test");
		other.sendPacket(new Presence(Presence.Type.available, false, ""));
		TestSupport.waitFor("the friend online", () -> TestSupport.server().isOnline(friend[0]));
		// Gives a presence time to arrive; false shows the setting kept it out.
		TestSupport.idleFor(500);
		assertFalse(app.getStatusMapItem(friend[0]));

		BasicSetActivity set = openBasicSettings();
		assertTrue(tapRow(set, R.id.stateSetList, set.getString(R.string.push_friend_status)).isChecked());
		// Turning the setting on makes the client send a new presence, and the friend's presence
		// follows.
		TestSupport.waitFor("the friend's presence", () -> app.getStatusMapItem(friend[0]));
		other.disconnect();
	}

	private static BasicSetActivity openBasicSettings() {
		MoreSetActivity more = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
		ListView list = more.findViewById(R.id.moreset_baseSetList);
		// The first row of More's base list opens the basic settings, and the started intent is
		// reused to build that screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(BasicSetActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(BasicSetActivity.class, next).setup().get();
	}

	private static int position(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Adapter items are the title strings themselves, so an exact match finds the row.
			if (title.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static CheckBox rowBox(Activity a, int listId, String title) {
		ListView list = a.findViewById(listId);
		// getChildAt(position) holds only while every row is laid out from position 0 with no
		// header.
		return list.getChildAt(position(list, title)).findViewById(R.id.widget_checkbox);
	}

	private static CheckBox tapRow(Activity a, int listId, String title) {
		ListView list = a.findViewById(listId);
		int p = position(list, title);
		list.performItemClick(list.getChildAt(p), p, p);
		// The box is read after the click so that it shows the state the tap left behind.
		return list.getChildAt(p).findViewById(R.id.widget_checkbox);
	}
}
