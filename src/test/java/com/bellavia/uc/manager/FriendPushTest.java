/*
 * Drives the app against the shared stub server and checks how server pushes about friends and
 * bound accounts change the app's state. Each test signs a phone in through TestSupport and starts
 * the main service. It then makes changes on the server, either through StubServer helpers or by
 * posting forms straight to the server's HTTP API, as another phone of the same account would.
 * Results arrive asynchronously, so every check goes through TestSupport.waitFor, which runs the
 * main looper until the condition holds. The number of friend/get calls recorded by the server
 * shows whether a push caused a resync.
 */
package com.bellavia.uc.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellavia.uc.entity.FriendBoundAccount;
import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.uc.entity.TalkSession;
import com.bellavia.uc.listener.FriendMgrListener;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** F9: what the chat server's pushes about friends and accounts do. */
@RunWith(RobolectricTestRunner.class)
public class FriendPushTest {
	private WeiboCallApp app;
	private StubServer server;

	@Before
	public void setUp() {
		app = TestSupport.pointAppAtServer();
		server = TestSupport.server();
	}

	/**
	 * friends_update resyncs the friend list, except when it tells of this device's own change (same di);
	 * friend_new_register adds the "has joined" system message.
	 */
	@Test
	public void friendsUpdateAndNewRegister() throws Exception {
		String me = TestSupport.signIn("13955000001");
		String bob = server.registerAccount("13955000002");
		TestSupport.startMainService();
		TestSupport.waitFor("signed in to the chat server", () -> server.isOnline(me));
		server.makeFriends(me, bob);
		TestSupport.waitFor("Bob synced", () -> app.getFriendMgr().getFriendByQzId(bob) != null);
		// Baseline count of friend/get calls for this account; the skipped push must leave it
		// unchanged.
		long syncs = syncs(me);

		// a remark set by this very phone: the push names its di and is skipped
		rename(me, bob, "Robert", app.getAccountMgr().getDeviceId());
		// A second push whose effect can be awaited; the sync count is compared only after its
		// message shows up.
		server.pushFriendNewRegister(me, "sina", "5559999", "Eve", "", "");
		TestSupport.waitFor("join message", () -> systemMessage("Eve has joined") != null);
		assertEquals(syncs, syncs(me));
		// The name is still the registered phone number, because no resync followed the rename
		// made by this device.
		assertEquals("13955000002", app.getFriendMgr().getFriendByQzId(bob).getName());

		// a remark set on another phone of the account: resynced
		rename(me, bob, "Bobby", "another-phone");
		TestSupport.waitFor("resynced", () -> "Bobby".equals(app.getFriendMgr().getFriendByQzId(bob).getName()));
	}

	/** bound_accounts_change resyncs this account's bound accounts; with force_offline the phone logs out. */
	@Test
	public void boundAccountsChangeAndForceOffline() throws Exception {
		String me = TestSupport.signIn("13955000011");
		TestSupport.startMainService();
		TestSupport.waitFor("signed in to the chat server", () -> server.isOnline(me));

		// Binds a second account on the server for this qzId, as if from another device id; c is
		// the account's check token (element 1 of server.account), and au carries URL-encoded
		// JSON.
		post("/api2/register/account_bind", "q=" + me + "&c=" + server.account(me)[1] + "&t=sina&u=5558888&di=another-phone&au="
				+ URLEncoder.encode("{\"at\":\"tok\",\"ei\":0}", StandardCharsets.UTF_8));
		// The uid shows up in the account manager once the app has picked up the bind made
		// elsewhere.
		TestSupport.waitFor("Sina account synced", () -> "5558888".equals(app.getAccountMgr().getQzSinaWeiboUid()));

		// Raw push JSON: one data_update entry of type bound_accounts_change with force_offline
		// set.
		server.push(me, "{\"data_update\":[{\"data_type\":\"bound_accounts_change\",\"force_offline\":true}]}");
		// Logout shows as an empty qzId, and the bound uid is cleared along with it.
		TestSupport.waitFor("logged out", () -> app.getAccountMgr().getQzId().isEmpty());
		assertEquals("", app.getAccountMgr().getQzSinaWeiboUid());
	}

	/** Re-reading a friend's bound accounts from the store leaves them on the friend (FriendMgr mend). */
	@Test
	public void boundAccountQueryKeepsTheList() {
		String me = TestSupport.signIn("13955000021");
		String bob = server.registerAccount("13955000022");
		server.makeFriends(me, bob);
		TestSupport.startMainService();
		TestSupport.waitFor("Bob synced", () -> app.getFriendMgr().getFriendByQzId(bob) != null);
		// Waits until the dao has stored the friend's single bound account, so the reload below
		// reads a row rather than an empty store.
		TestSupport.waitFor("Bob stored", () -> app.getFriendMgr().dao.queryFriendBountAccountListByQzId(bob).size() == 1);

		// One-element array so that the anonymous listener can set a flag the lambda below reads.
		boolean[] told = new boolean[1];
		// Only returnGetBountaccList matters here; the other callbacks are left empty.
		app.getFriendMgr().setResultListener(new FriendMgrListener() {
			public void returnGetBountaccList() {
				told[0] = true;
			}

			public void returnAskForMakeFriend(RetMsg ret) {
			}

			public void returnSearchUsers(RetMsg ret) {
			}

			public void returnUpdateFriendRemark(RetMsg ret) {
			}

			public void returnRemoveFriends(RetMsg ret) {
			}
		});
		// Reloads the friend's bound accounts from the store; the listener is told when this has
		// finished.
		app.getFriendMgr().queryFriendBountAccountListByQzId(bob);
		TestSupport.waitFor("told", () -> told[0]);
		// Reads the list from the in-memory friend object after the reload, not from the store,
		// and expects its one entry to have type addr.
		List<FriendBoundAccount> accounts = app.getFriendMgr().getFriendByQzId(bob).getBoundAccountList();
		assertEquals(1, accounts.size());
		assertTrue("addr".equals(accounts.get(0).getType()));
	}

	/** friend/get calls made by this account. */
	private long syncs(String qzId) {
		// Counts recorded friend/get requests whose q parameter is this qzId, so syncs by other
		// accounts on the shared server are left out.
		return server.calls("/api2/friend/get").stream().filter(p -> qzId.equals(p.get("q"))).count();
	}

	/**
	 * Returns the first message with exactly this content in the session with uid sysMsgId, or
	 * null if that session or message is absent.
	 */
	private TalkMessage systemMessage(String content) {
		TalkSession s = TestSupport.session("sysMsgId");
		if (s != null) {
			for (TalkMessage m : s.getMessageList()) {
				if (content.equals(m.getContent())) {
					return m;
				}
			}
		}
		return null;
	}

	/**
	 * Posts update_remark as the account itself, using the token from server.account; di names the
	 * device that made the change, which decides whether the app skips the resulting push.
	 */
	private void rename(String qzId, String friend, String name, String deviceId) throws Exception {
		post("/api2/friend/update_remark", "q=" + qzId + "&c=" + server.account(qzId)[1] + "&fq=" + friend + "&rn=" + name
				+ "&di=" + deviceId);
	}

	/**
	 * Sends a form-encoded POST to the stub server's HTTP port. Form values are not encoded here,
	 * so callers must encode any that need it. Any status other than 200 fails the test.
	 */
	private void post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

}
