/*
 * Drives the friend-request flow from end to end against a stub server. Another account posts a
 * make_friend request over HTTP, and the main service pulls it into the session whose uid is
 * SESSION. The tests then open the Messages list, the request list and the reply screen in
 * Robolectric and check what both the server and the local session hold afterwards. setUp only
 * points the app at the server, so each test must sign in and start the main service itself before
 * any ask call. request and indexOf find a request by the sender's id in the session and in the
 * visible list, and longPress is also used by the contacts tests.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.uc.entity.TalkSession;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;
import com.bellavia.ucphone.widgets.PullToRefreshListView;
import com.bellavia.util.DateTimeUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApplyFriendActivityTest {
	/**
	 * Session uid under which the app files friend requests; open() passes it as "sessionUid" and
	 * request() reads the session by it.
	 */
	private static final String SESSION = "friendAuthMsgId";
	private WeiboCallApp app;
	private StubServer server;

	@Before
	public void setUp() {
		// Must run before any sign-in so that the app's HTTP and chat traffic go to the stub
		// server.
		app = TestSupport.pointAppAtServer();
		server = TestSupport.server();
	}

	/**
	 * F6: a friend request reaches the app through the chat server's push; Messages lists the "1" session with
	 * its unread count; the request screen's "add" replies agree_and_add and both become friends.
	 */
	@Test
	public void requestIsListedAndAddMakesBothFriends() throws Exception {
		String me = TestSupport.signIn("13944000001");
		String bob = server.registerAccount("13944000002");
		TestSupport.startMainService();
		// Waits for the chat login because the request is pushed over that connection.
		TestSupport.waitFor("signed in to the chat server", () -> server.isOnline(me));
		ask(bob, me, "Hi, add me");
		// The session exists only once the service has fetched the pushed request, so asserting
		// earlier would read null.
		TestSupport.waitFor("request fetched", () -> TestSupport.session(SESSION) != null);
		// One request gives a count of 1 both on the account and on the session itself.
		assertEquals(1, (int) app.getAccountMgr().getQzNoReadMnsNumber());
		assertEquals(1, TestSupport.session(SESSION).getUnReadMsgCount());

		TalkMnsActivity messages = Robolectric.buildActivity(TalkMnsActivity.class).setup().get();
		ListView sessions = messages.findViewById(R.id.talkmns_list);
		TestSupport.waitFor("session listed", () -> sessions.getAdapter().getCount() == 1);
		// Type "1" marks this session as the friend-request one, and the tap below is expected to
		// open ApplyFriendActivity rather than a chat.
		assertEquals("1", ((TalkSession) sessions.getAdapter().getItem(0)).getType());
		sessions.performItemClick(null, 0, 0);
		Intent next = shadowOf(messages).getNextStartedActivity();
		assertEquals(ApplyFriendActivity.class.getName(), next.getComponent().getClassName());

		ApplyFriendActivity requests = Robolectric.buildActivity(ApplyFriendActivity.class, next).setup().get();
		ListView list = requests.findViewById(android.R.id.list);
		// Position 0 is the pull-to-refresh header, so the header count is subtracted to leave
		// only the one request.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// a tap or a long press on the pull-to-refresh header above the requests does nothing
		list.performItemClick(null, 0, 0);
		// False means the long-press listener did not handle the press on the header.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		assertNull(shadowOf(requests).peekNextStartedActivity());
		// a long press brings up the delete menu and opens nothing
		longPress(list, 1);
		// This press goes through real touch events via longPress, not through a direct listener
		// call.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(requests).peekNextStartedActivity());
		// Dismissing deletes nothing, so row 1 still holds the request for the tap below.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Position 1 is the first request under the header.
		list.performItemClick(null, 1, 1);
		Intent reply = shadowOf(requests).getNextStartedActivity();
		ApplyFriendMsgActivity answer = Robolectric.buildActivity(ApplyFriendMsgActivity.class, reply).setup().get();
		assertEquals("[13944000002]", ((TextView) answer.findViewById(R.id.name_text)).getText().toString());
		// The request text arrives intact after the URL encoding in ask.
		assertEquals("Hi, add me", ((EditText) answer.findViewById(R.id.reuqest_edit_text)).getText().toString());
		answer.findViewById(R.id.checkbtn_add).performClick();
		// The screen finishes at once, while the reply and the friend sync run later; hence the
		// waitFor below.
		assertTrue(answer.isFinishing());

		TestSupport.waitFor("Bob among my friends", () -> app.getFriendMgr().getFriendByQzId(bob) != null);
		assertTrue(server.friends(me).contains(bob));
		assertTrue(server.friends(bob).contains(me));
		// The local message keeps the reply type that was chosen.
		assertEquals("agree_and_add", request(bob).getFriendAuthReplyType());
	}

	/** "Ignore" stays on the phone, "refuse" is sent and makes no friends, a long press deletes a request. */
	@Test
	public void ignoreStaysLocalRefuseRepliesLongPressDeletes() throws Exception {
		String me = TestSupport.signIn("13944000011");
		String carl = server.registerAccount("13944000012");
		String dave = server.registerAccount("13944000013");
		TestSupport.startMainService();
		ask(carl, me, "carl here");
		ask(dave, me, "dave here");
		// Both requests must be in the session first, because request() returns null for one that
		// is missing.
		TestSupport.waitFor("both requests fetched", () -> TestSupport.session(SESSION) != null && TestSupport.session(SESSION).getMessageList().size() == 2);
		// Baseline count of reply calls, so that later checks count only calls made by this test.
		int replies = server.calls("/api2/friend/reply_to_friend_auth_msg").size();

		answer(request(carl), R.id.checkbtn_ignore);
		// idleFor(0) runs the queued main-looper work. Ignore sends nothing, so only the local
		// state can be checked.
		TestSupport.idleFor(0);
		assertEquals("ignore", request(carl).getFriendAuthReplyType());
		answer(request(dave), R.id.checkbtn_refuse);
		// The refusal adds exactly one reply call. Calls are kept in order, so that call sits at
		// index replies.
		TestSupport.waitFor("refusal sent", () -> server.calls("/api2/friend/reply_to_friend_auth_msg").size() == replies + 1);
		// Form field "a" carries the reply type sent to the server.
		assertEquals("refuse", server.calls("/api2/friend/reply_to_friend_auth_msg").get(replies).get("a"));
		assertFalse(server.friends(me).contains(dave));
		assertFalse(server.friends(dave).contains(me));

		ApplyFriendActivity requests = open();
		ListView list = requests.findViewById(android.R.id.list);
		// indexOf returns the index among requests only; adding 1 for the header turns it into a
		// list position.
		int carlAt = 1 + indexOf(list, carl);
		list.getOnItemLongClickListener().onItemLongClick(list, null, carlAt, carlAt);
		// Menu item 0 deletes, which removes the row and the message from the session.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertNull(request(carl));
	}

	/** The list shows the newest 10 requests; pulling it down loads the older ones from the store. */
	@Test
	public void pullToRefreshLoadsOlderRequests() throws Exception {
		String me = TestSupport.signIn("13944000021");
		TestSupport.startMainService();
		// Eleven accounts, 13944000022 to 13944000032, each send one request: one more than the 10
		// the list shows.
		for (int i = 22; i <= 32; i++) {
			ask(server.registerAccount("139440000" + i), me, "request " + i);
		}
		TestSupport.waitFor("11 requests fetched", () -> TestSupport.session(SESSION) != null && TestSupport.session(SESSION).getMessageList().size() == 11);
		open().findViewById(R.id.btn_back).performClick(); // leaving trims the session to its first 10

		ApplyFriendActivity requests = open();
		PullToRefreshListView list = requests.findViewById(android.R.id.list);
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// True means the store still holds requests older than those shown.
		assertTrue(list.isHasHistoryData());
		// Called directly, as a pull-down gesture would call it.
		list.onRefresh();
		TestSupport.waitFor("older request shown", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 11);
		// Once the eleventh is loaded, no older request is left.
		assertFalse(list.isHasHistoryData());
	}

	/** A request's time set right by the server clock's offset keeps a midnight hour as 00. */
	@Test
	public void correctedTimeInTheMidnightHour() {
		// 23:40 shifted by 30 gives 00:10 on the next day, so the corrected hour must be 00 and
		// the date must roll over.
		assertEquals("2024-01-02 00:10:00", DateTimeUtil.repairTime("2024-01-01 23:40:00", 30));
	}

	/** The user holds a finger on the row at this list position past the long-press timeout, then lifts it. */
	static void longPress(ListView list, int position) {
		// Lets pending layout run so that getChildAt finds the row.
		TestSupport.idleFor(100);
		// getChildAt counts only visible rows, so the list position is made relative to the first
		// visible one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Waits past the tap timeout plus the long-press timeout, plus a 100 ms margin, so the
		// long-press callback fires before the finger lifts.
		TestSupport.idleFor(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		// The UP keeps the DOWN's downTime so that both belong to the same gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.idleFor(100);
	}

	private ApplyFriendActivity open() {
		Intent intent = new Intent(app, ApplyFriendActivity.class).putExtra("sessionUid", SESSION);
		return Robolectric.buildActivity(ApplyFriendActivity.class, intent).setup().get();
	}

	private void answer(TalkMessage request, int button) {
		// Passes the message itself as the extra, so no list has to be opened to answer it.
		Intent intent = new Intent(app, ApplyFriendMsgActivity.class).putExtra("TalkMessage", request);
		ApplyFriendMsgActivity screen = Robolectric.buildActivity(ApplyFriendMsgActivity.class, intent).setup().get();
		screen.findViewById(button).performClick();
	}

	private static int indexOf(ListView list, String qzId) {
		// Starts after the headers and returns an index relative to them. A missing id fails the
		// test with that id.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			if (qzId.equals(((TalkMessage) list.getAdapter().getItem(i)).getFriendAuthQzId())) {
				return i - list.getHeaderViewsCount();
			}
		}
		throw new AssertionError("no request from " + qzId);
	}

	private TalkMessage request(String qzId) {
		for (TalkMessage m : TestSupport.session(SESSION).getMessageList()) {
			if (qzId.equals(m.getFriendAuthQzId())) {
				return m;
			}
		}
		// Null here is what the delete test checks for.
		return null;
	}

	/** The other user asks for friendship from their own phone. */
	private void ask(String from, String to, String text) throws Exception {
		// The form fields come from the stub's stored record for the sender; only the message text
		// is URL-encoded.
		String form = "q=" + from + "&c=" + server.account(from)[1] + "&tq=" + to + "&n=" + server.account(from)[4] + "&m="
				+ URLEncoder.encode(text, StandardCharsets.UTF_8);
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort()
				+ "/api2/friend/make_friend").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Any status other than 200 fails the test at the point where the request was made.
		assertEquals(200, c.getResponseCode());
	}

}
