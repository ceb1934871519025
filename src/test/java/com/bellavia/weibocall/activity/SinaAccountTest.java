/*
 * Tests binding, viewing and unbinding a Sina account against the server, which answers both the
 * app's API and the Sina endpoints. Tests reach More either through Home's tab grid or built on
 * its own, then follow the intents each screen starts. Most outcomes come from background work, so
 * checks poll with TestSupport.waitFor. The static helpers are shared with SinaFriendsTest:
 * bindSina binds through the account manager without the sign-in screen, bindSinaOnServer posts a
 * bind for another account over HTTP, and buildHome and openMore set up Home and its More tab.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;
import com.weibo.net.Weibo;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SinaAccountTest {

	/** J2: More's "bind Sina" row, sign-in, Home binds the account and adds the mutual friend who uses the app. */
	@Test
	public void bindFromMoreAddsMutualFriends() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13922000001");
		String ben = server.registerAccount("13922000002");
		// This Sina user has the screen name that the bind is checked to follow below.
		server.addSinaUser("9000000001", "NetCall");
		server.addSinaUser("2200000001", "Ann");
		server.addSinaUser("2200000002", "Ben");
		// Links two Sina users as mutual friends, then binds the second one to another app account
		// on the server, so it counts as a friend who uses the app.
		server.linkSinaFriends("2200000001", "2200000002");
		bindSinaOnServer(server, ben, "2200000002");
		TestSupport.startMainService();

		HomeActivity home = buildHome();
		MoreSetActivity more = openMore(home);
		ListView accounts = more.findViewById(R.id.moreset_weiboList);
		// getView builds row 1, the bind row while nothing is bound. More is embedded in Home, so
		// the activity it starts is read from Home's shadow.
		accounts.performItemClick(accounts.getAdapter().getView(1, null, accounts), 1, 1);
		Intent authIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(SinaAuthActivity.class.getName(), authIntent.getComponent().getClassName());

		SinaAuthActivity auth = Robolectric.buildActivity(SinaAuthActivity.class, authIntent).setup().get();
		((EditText) auth.findViewById(R.id.input_account_edit)).setText("2200000001");
		auth.findViewById(R.id.login_btn).performClick();
		// The sign-in screen finishes at once; the binding itself completes in the background,
		// hence the polling below.
		assertTrue(auth.isFinishing());

		String bound = app.getString(R.string.bind_success);
		TestSupport.waitFor("bound toast", () -> bound.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Ann", app.getAccountMgr().getQzSinaUserName());
		// the app's own account is followed by its screen name alone
		List<Map<String, String>> follows = server.calls("/sina/friendships/create.json");
		// The last follow request names the account by screen_name only and carries no uid.
		assertEquals("NetCall", follows.get(follows.size() - 1).get("screen_name"));
		assertFalse(follows.get(follows.size() - 1).containsKey("uid"));
		// The mutual friend shows up both in the app's friend manager and in the server's friend
		// list for this account.
		TestSupport.waitFor("Ben in the friend list", () -> app.getFriendMgr().getFriendByQzId(ben) != null);
		assertTrue(server.friends(me).contains(ben));
		// More is fetched again through Home's local activity manager by its id, and its account
		// list must now show the bound name.
		MoreSetActivity rebuilt = (MoreSetActivity) home.getLocalActivityManager().getActivity("moresetMain");
		assertTrue(TestSupport.visibleTexts(rebuilt.findViewById(R.id.moreset_weiboList)).contains("Ann"));
	}

	/** J3: More's row with the Sina name opens "MyDetail"; unbinding there clears the account after a confirm. */
	@Test
	public void viewAndUnbindFromMore() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		TestSupport.signIn("13922000011");
		server.addSinaUser("2200000011", "Cat");
		// Binds directly, without the sign-in screen, so that More opens with the account already
		// bound.
		bindSina(app, "2200000011");
		TestSupport.startMainService();

		HomeActivity home = buildHome();
		MoreSetActivity more = openMore(home);
		ListView accounts = more.findViewById(R.id.moreset_weiboList);
		// With an account bound, row 1 opens the account's detail instead of the sign-in screen.
		accounts.performItemClick(accounts.getAdapter().getView(1, null, accounts), 1, 1);
		Intent detailIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(WeiboFriendDetialActivity.class.getName(), detailIntent.getComponent().getClassName());
		WeiboFriendDetialActivity detail = Robolectric.buildActivity(WeiboFriendDetialActivity.class, detailIntent)
				.setup().get();
		assertTrue(TestSupport.visibleTexts(detail.getWindow().getDecorView()).contains("Cat"));

		detail.findViewById(R.id.del_friend_btn).performClick();
		// The confirm dialog's "true" button goes ahead with the unbind.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_true_btn).performClick();
		String unbound = app.getString(R.string.unbind_success);
		TestSupport.waitFor("unbound toast", () -> unbound.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(detail.isFinishing());
		assertEquals("", app.getAccountMgr().getQzSinaWeiboUid());
		assertEquals("", app.getAccountMgr().getQzSinaAccessOauth2Token());
		// Exactly one unbind request carries this uid in "u".
		assertEquals(1, server.calls("/api2/register/account_unbind").stream()
				.filter(c -> "2200000011".equals(c.get("u"))).count());
		MoreSetActivity rebuilt = (MoreSetActivity) home.getLocalActivityManager().getActivity("moresetMain");
		assertTrue(TestSupport.visibleTexts(rebuilt.findViewById(R.id.moreset_weiboList))
				.contains(app.getString(R.string.no_sina_weibo)));
	}

	/** Binding a Sina account bound before opens the friend import. */
	@Test
	public void oldAccountOpensTheFriendImport() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		TestSupport.signIn("13922000021");
		server.addSinaUser("2200000021", "Dot");
		bindSina(app, "2200000021");
		HomeActivity home = buildHome();

		// Built without an intent; the uid typed is one already bound before.
		SinaAuthActivity auth = Robolectric.buildActivity(SinaAuthActivity.class).setup().get();
		((EditText) auth.findViewById(R.id.input_account_edit)).setText("2200000021");
		auth.findViewById(R.id.login_btn).performClick();
		String bound = app.getString(R.string.bind_success);
		TestSupport.waitFor("bound toast", () -> bound.equals(ShadowToast.getTextOfLatestToast()));
		// For an account bound before, Home starts the friend import for Sina instead of only
		// showing the toast.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoadFriendActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("sina", next.getStringExtra("weiboType"));
	}

	/**
	 * When More opens, the stored expiry (epoch seconds, as the sign-in stores it) keeps a fresh binding; an expired
	 * one or a missing token unbinds it with the timeout toast.
	 */
	@Test
	public void moreUnbindsExpiredOrMissingToken() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		TestSupport.signIn("13922000031");
		server.addSinaUser("2200000031", "Eli");
		String timeout = app.getString(R.string.sina_oauth_timeout);

		// A fresh binding passes More's check: no toast within 500 ms of idle time, and the uid is
		// kept.
		bindSina(app, "2200000031");
		ShadowToast.reset();
		Robolectric.buildActivity(MoreSetActivity.class).setup();
		TestSupport.idleFor(500);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals("2200000031", app.getAccountMgr().getQzSinaWeiboUid());

		// Sets the expiry 60 seconds in the past, in epoch seconds. For example, 1,000,000,000,000
		// ms gives 1,000,000,000 s, minus 60 gives 999,999,940.
		app.getAccountMgr().setQzSinaExpiresIn(System.currentTimeMillis() / 1000 - 60);
		Robolectric.buildActivity(MoreSetActivity.class).setup();
		TestSupport.waitFor("unbound", () -> app.getAccountMgr().getQzSinaWeiboUid().isEmpty());
		assertEquals(timeout, ShadowToast.getTextOfLatestToast());

		bindSina(app, "2200000031");
		ShadowToast.reset();
		// An empty token must unbind just as an expired one does.
		app.getAccountMgr().setQzSinaAccessOauth2Token("");
		Robolectric.buildActivity(MoreSetActivity.class).setup();
		TestSupport.waitFor("unbound", () -> app.getAccountMgr().getQzSinaWeiboUid().isEmpty());
		assertEquals(timeout, ShadowToast.getTextOfLatestToast());
		// Two unbind requests, one for the expired case and one for the missing token.
		assertEquals(2, server.calls("/api2/register/account_unbind").stream()
				.filter(c -> "2200000031".equals(c.get("u"))).count());
	}

	/** Signs in to Sina and binds the account as SinaAuthActivity and Home's receiver do. */
	static void bindSina(WeiboCallApp app, String uid) throws Exception {
		// the manager rereads the account TestSupport.signIn stored behind it, as Home's start makes it do
		app.getAccountMgr().getQzId();
		// The check token is read back as well, for the same reason as the qzId above.
		app.getAccountMgr().getQzCheckToken();
		// authorize(uid) returns a token, which is set on the Weibo instance that the binding
		// reads from.
		Weibo.getInstance().setAccessToken(Weibo.getInstance().authorize(uid));
		app.getAccountMgr().setQzSinaWeiboUid(uid);
		// The bind runs in the background; polling waits until both the token and the user name
		// are stored.
		app.getAccountMgr().boundSinaAccount();
		TestSupport.waitFor("Sina bound", () -> !app.getAccountMgr().getQzSinaAccessOauth2Token().isEmpty()
				&& !app.getAccountMgr().getQzSinaUserName().isEmpty());
	}

	/**
	 * Home, an ActivityGroup. Android 15's ActivityThread asks its system context (unset under Robolectric) whether an
	 * embedded activity belongs to the SDK sandbox when the sandbox-activity flag is on; the flag is turned off here.
	 */
	static HomeActivity buildHome() {
		TestSupport.allowEmbeddedActivities();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Home's More tab, as a tap on the bottom bar opens it. */
	static MoreSetActivity openMore(HomeActivity home) {
		GridView grid = home.findViewById(R.id.grid);
		// Cell 4 of the bottom grid is the More tab; its getView builds the view passed as the
		// clicked cell.
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
		// The tab's activity is embedded under the id "moresetMain" and may appear only after
		// queued work runs.
		TestSupport.waitFor("More tab", () -> home.getLocalActivityManager().getActivity("moresetMain") != null);
		MoreSetActivity more = (MoreSetActivity) home.getLocalActivityManager().getActivity("moresetMain");
		// Lays the account list out so its rows exist before tests tap them.
		TestSupport.layOut(more.findViewById(R.id.moreset_weiboList));
		return more;
	}

	/** Binds a Sina uid to another account on the server, as that user's phone would. */
	static void bindSinaOnServer(StubServer server, String qzId, String sinaUid) throws Exception {
		String[] acc = server.account(qzId);
		// Form fields: q is the qzId, c the check token, t the service, u the Sina uid. au is a
		// URL-encoded JSON object holding the token under "at" and 0 under "ei".
		String form = "q=" + acc[0] + "&c=" + acc[1] + "&di=other&t=sina&u=" + sinaUid + "&au="
				+ java.net.URLEncoder.encode("{\"at\":\"stub_token_" + sinaUid + "\",\"ei\":0}", "UTF-8");
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(
				"http://127.0.0.1:" + server.httpPort() + "/api2/register/account_bind").openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.getBytes("UTF-8"));
		// A non-200 answer fails the test at once.
		assertEquals(200, conn.getResponseCode());
		// Closing the response stream ends the exchange.
		conn.getInputStream().close();
	}
}
