/*
 * Checks the Friends tab and the friend sync against a server. The first test builds Home and
 * takes the embedded FriendActivity's list. It follows that list through the sync, a second user's
 * chat login and logout, search filtering and a row tap. Every read of rows goes through rowNames
 * or TestSupport.layOut, so the list's children match its adapter. The second test serves friend
 * pages from its own HTTP server: the first page points on to another page and every later one is
 * unreadable, and friendGet must give up with an error.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.entity.ServerConfig;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FriendActivityTest {

	/** F1: Home opens on the Friends tab; it lists the server's friends under the secretary, filters, and follows presence. */
	@Test
	public void listFiltersAndFollowsPresence() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13911000001");
		String bob = server.registerAccount("13911000002");
		String carl = server.registerAccount("13911000003");
		server.makeFriends(me, bob);
		server.makeFriends(me, carl);
		TestSupport.startMainService();

		// Home hosts its tabs as embedded activities, which the harness must allow before Home is
		// built.
		TestSupport.allowEmbeddedActivities();
		ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = homeScreen.get();
		// The Friends tab is Home's current embedded activity when Home opens.
		FriendActivity activity = (FriendActivity) home.getLocalActivityManager().getCurrentActivity();
		ListView list = activity.getListView();
		TestSupport.waitFor("both friends listed", () -> rowNames(list).contains("13911000002")
				&& rowNames(list).contains("13911000003"));
		TestSupport.waitFor("signed in to the chat server", () -> server.isOnline(me));
		// TestSupport made the SIP service before CallMgr listened for its start, so the soft phone registers
		// when Home next comes to the front.
		TestSupport.waitFor("SIP service bound", () -> app.getCallMgr().sipService != null);
		homeScreen.pause().resume();
		TestSupport.waitFor("SIP registered", () -> app.getCallMgr().getIsSoftPhoneRegister());
		// Child 0 is the header row holding the secretary, so friends start at child 1.
		assertEquals(app.getString(R.string.secretary_name), name(list.getChildAt(0)));

		// Carl comes online: his row's call button turns on and he moves above Bob.
		XMPPConnection carlConn = logIn(server, carl);
		try {
			TestSupport.waitFor("Carl shown online", () -> app.getFriendMgr().getFriendByQzId(carl).getIsOnline());
			TestSupport.layOut(list);
			// Adapter position 1 is the first friend after the header, and the online friend now
			// sorts first.
			assertEquals(carl, ((Friend) list.getAdapter().getItem(1)).getQzId());
			assertTrue(callButton(list.getChildAt(1)).isEnabled());
			// Bob, still offline, keeps a disabled call button.
			assertFalse(callButton(list.getChildAt(2)).isEnabled());
		} finally {
			// Disconnects even if an assertion fails; the next wait then shows the app seeing Carl
			// go offline.
			carlConn.disconnect();
		}
		TestSupport.waitFor("Carl shown offline", () -> !app.getFriendMgr().getFriendByQzId(carl).getIsOnline());

		EditText search = activity.findViewById(R.id.friend_searchText);
		// "0002" is in Bob's number 13911000002 only, not in Carl's 13911000003.
		search.setText("0002");
		TestSupport.waitFor("filtered", () -> rowNames(list).equals("13911000002\n"));
		activity.findViewById(R.id.friend_btn_search_clear).performClick();
		// split drops the trailing empty string, so two names give a length of 2.
		TestSupport.waitFor("filter cleared", () -> rowNames(list).split("\n").length == 2);

		TestSupport.layOut(list);
		Friend firstRow = (Friend) list.getAdapter().getItem(1);
		// Position and id 1 are the first friend row, after the header.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(FriendDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(firstRow.getQzId(), detail.getStringExtra("qzId"));
	}


	/** A friend page that is no JSON ends the friend sync with an error instead of asking for that page forever. */
	@Test
	public void unreadableFriendPageEndsTheSync() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		AtomicInteger pages = new AtomicInteger();
		backend.createContext("/api2/friend/get", ex -> {
			// Page 0 is valid JSON with no friends and an npos of "5", so the client asks for
			// another page; every later page is "busy", which is not JSON.
			byte[] body = (pages.getAndIncrement() == 0 ? "{\"add\":[],\"npos\":\"5\"}" : "busy").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		backend.start();
		try {
			int port = backend.getAddress().getPort();
			// The first and last host and port pairs name this server; changeServerConfig then
			// makes the HTTP manager use the saved config.
			ServerConfig.save(app, "127.0.0.1", port, "127.0.0.1", 5222, "127.0.0.1", 6000, "127.0.0.1", port);
			app.getHttpMgr().changeServerConfig();
			RetMsg[] got = new RetMsg[1];
			// Runs on its own thread so the 20-second join ends the test if the sync keeps asking;
			// got[0] stays null in that case.
			Thread sync = new Thread(() -> got[0] = app.getHttpMgr().friendGet("10001", "token", ""));
			sync.start();
			sync.join(20000);
			// On a timeout, the failure message reports how many pages were served.
			assertEquals("error", got[0] == null ? "still asking after " + pages.get() + " pages" : got[0].getMsgType());
		} finally {
			backend.stop(0);
		}
	}

	/** Another user's chat client, logged in with that account's token and asking for no pushes. */
	static XMPPConnection logIn(StubServer server, String qzId) throws Exception {
		// Connects to the stub's chat port; field 1 of the account record is the token used as the
		// password.
		XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.xmppPort()));
		conn.connect();
		conn.login(qzId, server.account(qzId)[1], "other");
		conn.sendPacket(new Presence(Presence.Type.available, false, ""));
		return conn;
	}

	/** The friend rows' names (the header and footer left out), one per line. */
	private static String rowNames(ListView list) {
		// Lays the list out first so its children reflect the adapter's current data.
		TestSupport.layOut(list);
		StringBuilder sb = new StringBuilder();
		// Skips child 0 and the last child, which are the header and footer.
		for (int i = 1; i < list.getChildCount() - 1; i++) {
			sb.append(name(list.getChildAt(i))).append('\n');
		}
		return sb.toString();
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.name)).getText().toString();
	}

	private static Button callButton(View row) {
		return row.findViewById(R.id.statusImage_call);
	}
}
