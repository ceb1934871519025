package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		server.addSinaUser("9000000001", "NetCall");
		server.addSinaUser("2200000001", "Ann");
		server.addSinaUser("2200000002", "Ben");
		server.linkSinaFriends("2200000001", "2200000002");
		bindSinaOnServer(server, ben, "2200000002");
		TestSupport.startMainService();

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		MoreSetActivity more = openMore(home);
		ListView accounts = more.findViewById(R.id.moreset_weiboList);
		accounts.performItemClick(accounts.getAdapter().getView(1, null, accounts), 1, 1);
		Intent authIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(SinaAuthActivity.class.getName(), authIntent.getComponent().getClassName());

		SinaAuthActivity auth = Robolectric.buildActivity(SinaAuthActivity.class, authIntent).setup().get();
		((EditText) auth.findViewById(R.id.input_account_edit)).setText("2200000001");
		auth.findViewById(R.id.login_btn).performClick();
		assertTrue(auth.isFinishing());

		String bound = app.getString(R.string.bind_success);
		TestSupport.waitFor("bound toast", () -> bound.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Ann", app.getAccountMgr().getQzSinaUserName());
		TestSupport.waitFor("Ben in the friend list", () -> app.getFriendMgr().getFriendByQzId(ben) != null);
		assertTrue(server.friends(me).contains(ben));
		MoreSetActivity rebuilt = (MoreSetActivity) home.getLocalActivityManager().getActivity("moresetMain");
		assertTrue(TestSupport.visibleTexts(rebuilt.findViewById(R.id.moreset_weiboList)).contains("Ann"));
	}

	/** Home's More tab, as a tap on the bottom bar opens it. */
	static MoreSetActivity openMore(HomeActivity home) {
		GridView grid = home.findViewById(R.id.grid);
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
		TestSupport.waitFor("More tab", () -> home.getLocalActivityManager().getActivity("moresetMain") != null);
		MoreSetActivity more = (MoreSetActivity) home.getLocalActivityManager().getActivity("moresetMain");
		layOut(more.findViewById(R.id.moreset_weiboList));
		return more;
	}

	static void layOut(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 2000);
	}

	/** Binds a Sina uid to another account on the server, as that user's phone would. */
	static void bindSinaOnServer(StubServer server, String qzId, String sinaUid) throws Exception {
		String[] acc = server.account(qzId);
		String form = "q=" + acc[0] + "&c=" + acc[1] + "&di=other&t=sina&u=" + sinaUid + "&au="
				+ java.net.URLEncoder.encode("{\"at\":\"stub_token_" + sinaUid + "\",\"ei\":0}", "UTF-8");
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(
				"http://127.0.0.1:" + server.httpPort() + "/api2/register/account_bind").openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.getBytes("UTF-8"));
		assertEquals(200, conn.getResponseCode());
		conn.getInputStream().close();
	}
}
