/*
 * Tests the chat screen. Messages are sent through the stub chat server to a second XMPP client
 * and to the secretary inbox, long text is split, and older pages are loaded by pull-to-refresh.
 * It also covers long-press copy and open-link, edit-mode deletion, the last-content rule after a
 * delete, and the UTF-8 encoding of an upload form. The server test signs in and starts the main
 * service first, while the offline tests load MessageMgr from the local store through
 * initMessages. The helpers open a chat by intent, type into the input box, long-press a row, and
 * find a row by its content.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.uc.manager.MessageMgr;
import com.bellavia.ucphone.widgets.PullToRefreshListView;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;
import com.bellavia.util.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TalkMessageActivityTest {

	/** M2: a typed message reaches the friend through the chat server; the secretary's chat goes to weibocall. */
	@Test
	public void sentMessageReachesTheFriendAndTheSecretary() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13913000001");
		String bob = server.registerAccount("13913000002");
		server.makeFriends(me, bob);
		TestSupport.startMainService();
		TestSupport.waitFor("signed in to the chat server", () -> server.isOnline(me));

		List<String> bobGot = Collections.synchronizedList(new ArrayList<String>());
		// A second Smack connection on the stub's XMPP port acts as the friend's own client. Its
		// listener records each message as "from body".
		XMPPConnection bobConn = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.xmppPort()));
		bobConn.connect();
		// The listener is registered before login, so no message delivered after login is missed.
		bobConn.addPacketListener(p -> bobGot.add(((Message) p).getFrom() + " " + ((Message) p).getBody()),
				new PacketTypeFilter(Message.class));
		bobConn.login(bob, server.account(bob)[1], "other");
		// Sends available presence so the server treats the friend as online.
		bobConn.sendPacket(new Presence(Presence.Type.available, false, ""));
		// The finally block disconnects the friend's connection even when an assertion or wait
		// fails.
		try {
			// Messages tab, new-message button, pick Bob
			TestSupport.waitFor("friends synchronised", () -> app.getFriendMgr().getFriendByQzId(bob) != null);
			TalkMnsActivity tab = Robolectric.buildActivity(TalkMnsActivity.class).setup().get();
			tab.findViewById(R.id.talkmns_btn_create).performClick();
			Intent pickIntent = shadowOf(tab).getNextStartedActivity();
			assertEquals(FriendSendMnsActivity.class.getName(), pickIntent.getComponent().getClassName());
			FriendSendMnsActivity pick = Robolectric.buildActivity(FriendSendMnsActivity.class, pickIntent).setup().get();
			ListView friends = pick.findViewById(android.R.id.list);
			// Lays the list out so its rows exist as child views that can be searched.
			TestSupport.layOut(friends);
			int bobRow = -1;
			for (int i = 0; i < friends.getChildCount(); i++) {
				// Rows are matched by the text of their name field, which for this account is its
				// number string.
				if ("13913000002".equals(((TextView) friends.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
					bobRow = i;
				}
			}
			friends.performItemClick(friends.getChildAt(bobRow), bobRow, bobRow);
			Intent chatIntent = shadowOf(pick).getNextStartedActivity();
			assertEquals(bob, chatIntent.getStringExtra("sessionUid"));
			TalkMessageActivity chat = Robolectric.buildActivity(TalkMessageActivity.class, chatIntent).setup().get();
			type(chat, "hi bob");
			chat.findViewById(R.id.talkmessage_send).performClick();
			TestSupport.waitFor("Bob got it", () -> bobGot.contains(me + "@127.0.0.1/" + app.getAccountMgr().getQzResourceString() + " hi bob"));
			assertTrue(TestSupport.visibleTexts(chat.getWindow().getDecorView()).contains("hi bob"));
			// A successful send also clears the input box.
			assertEquals("", ((EditText) chat.findViewById(R.id.talkmessage_forbody)).getText().toString());
		} finally {
			bobConn.disconnect();
		}

		// The secretary chat is reached only after the friend's connection is closed. It is
		// checked through the server's secretary inbox, not over XMPP.
		TalkMessageActivity secretary = openChat(app.getString(R.string.secretary_qzid), "secretary");
		type(secretary, "please help");
		secretary.findViewById(R.id.talkmessage_send).performClick();
		// Each inbox entry is read as sender at index 0 and text at index 1.
		TestSupport.waitFor("the secretary got it", () -> server.secretaryInbox().stream()
				.anyMatch(m -> m[0].equals(me) && m[1].equals("please help")));
		// A customer_service_msg push is the secretary's reply, and the already open chat must
		// show it without being reopened.
		server.push(me, "{\"sys_msg\":{\"type\":\"customer_service_msg\",\"content\":\"how can we help?\"}}");
		TestSupport.waitFor("the reply shown", () -> TestSupport.visibleTexts(secretary.getWindow().getDecorView())
				.contains("how can we help?"));
	}

	/**
	 * M2 rules: long text goes out in pieces of SMS_CONTENT_EACH_MAX_SIZE, shown in the order sent, down to a last
	 * piece of one character; pull-to-refresh loads the older page.
	 */
	@Test
	public void longTextIsSplitAndPullLoadsOlderMessages() {
		// Runs without a server, using only the local store.
		initMessages();
		TalkMessageActivity chat = openChat("10055", "Ann");
		// 1400 characters split into ten 140-character pieces. The next send of 141 characters
		// gives one piece of 140 and one of 1, so 12 are stored in all.
		type(chat, "a".repeat(1400));
		chat.findViewById(R.id.talkmessage_send).performClick();
		type(chat, "b".repeat(140) + "c");
		chat.findViewById(R.id.talkmessage_send).performClick();
		List<TalkMessage> all = TestSupport.session("10055").getMessageList();
		assertEquals(12, all.size());
		// The session's list ends with an "a" piece, while the screen's adapter ends with the "b"
		// piece and then "c", the order they were sent.
		assertEquals("a".repeat(140), all.get(all.size() - 1).getContent());
		PullToRefreshListView shown = chat.findViewById(R.id.talkmessage_list);
		int last = shown.getAdapter().getCount() - 1;
		assertEquals("b".repeat(140), ((TalkMessage) shown.getAdapter().getItem(last - 1)).getContent());
		assertEquals("c", ((TalkMessage) shown.getAdapter().getItem(last)).getContent());

		// Back finishes the chat. Reopening it shows only the newest page, 10 of the 12 stored.
		chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(chat.isFinishing());
		chat = openChat("10055", "Ann");
		PullToRefreshListView list = chat.findViewById(R.id.talkmessage_list);
		// The pull-to-refresh header is counted by the adapter, so it is subtracted.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// onRefresh loads the older page asynchronously. The count reaches 12 once both older
		// messages are added.
		list.onRefresh();
		TestSupport.waitFor("the older page", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 12);
		// The newest piece, "c", stays at the bottom after older rows are added above it.
		assertEquals("c", ((TalkMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getContent());
	}

	/** M5 and M6: long-press copies the text or opens its link; edit mode deletes the ticked message, after a cancelled delete too. */
	@Test
	public void longPressCopiesOrOpensAndEditDeletes() {
		initMessages();
		TalkMessageActivity chat = openChat("10066", "Cid");
		type(chat, "see http://example.com/a");
		chat.findViewById(R.id.talkmessage_send).performClick();
		type(chat, "second");
		chat.findViewById(R.id.talkmessage_send).performClick();
		PullToRefreshListView list = chat.findViewById(R.id.talkmessage_list);
		// Three adapter items: the header plus the two sent messages.
		TestSupport.waitFor("two rows", () -> list.getAdapter().getCount() == 3);
		int linkRow = rowOf(list, "see http://example.com/a");

		longPress(list, linkRow);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The menu lists the copy label first, then the link taken from the message text.
		assertArrayEquals(new CharSequence[] { chat.getString(R.string.msg_onlong_click_copy), "http://example.com/a" },
				shadowOf(menu).getItems());
		// Item 0 copies the whole message text, not just the link.
		shadowOf(menu).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("see http://example.com/a", clip.getPrimaryClip().getItemAt(0).getText().toString());
		longPress(list, linkRow);
		// Item 1 starts an ACTION_VIEW intent whose data is the link.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/a", view.getDataString());

		// In edit mode, a row click toggles that row's tick.
		chat.findViewById(R.id.talkmessage_btn_edit).performClick();
		TestSupport.layOut(list);
		// a delete of "second" is cancelled and its tick taken back before the link is ticked
		int secondRow = rowOf(list, "second");
		// "second" is ticked, a delete is started and cancelled, and the tick is taken back. After
		// that only the link row is ticked when the delete is confirmed.
		list.performItemClick(list.getChildAt(secondRow), secondRow, secondRow);
		chat.findViewById(R.id.del_btn_true).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.checkbtn_cancel).performClick();
		list.performItemClick(list.getChildAt(secondRow), secondRow, secondRow);
		list.performItemClick(list.getChildAt(linkRow), linkRow, linkRow);
		chat.findViewById(R.id.del_btn_true).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.checkbtn_ok).performClick();
		// Two items left: the header and "second".
		TestSupport.waitFor("one row left", () -> list.getAdapter().getCount() == 2);
		assertEquals(1, TestSupport.session("10066").getMessageList().size());
		assertEquals("second", TestSupport.session("10066").getMessageList().get(0).getContent());
	}

	/** M6 rule: after the newest message is deleted, the session's last content is the one before it. */
	@Test
	public void deletingTheNewestLeavesTheOneBeforeAsLast() {
		initMessages();
		TalkMessageActivity chat = openChat("10077", "Dee");
		for (String text : new String[] { "one", "two", "three" }) {
			type(chat, text);
			chat.findViewById(R.id.talkmessage_send).performClick();
		}
		PullToRefreshListView list = chat.findViewById(R.id.talkmessage_list);
		// Four items: the header plus three messages.
		TestSupport.waitFor("three rows", () -> list.getAdapter().getCount() == 4);
		chat.findViewById(R.id.talkmessage_btn_edit).performClick();
		TestSupport.layOut(list);
		int row = rowOf(list, "three");
		list.performItemClick(list.getChildAt(row), row, row);
		chat.findViewById(R.id.del_btn_true).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.checkbtn_ok).performClick();
		TestSupport.waitFor("two rows left", () -> list.getAdapter().getCount() == 3);
		// With "three" deleted, the session's last content falls back to "two".
		assertEquals("two", TestSupport.session("10077").getLastContent());
	}

	/** A chat file's upload form carries its text fields, Chinese too, as UTF-8. */
	@Test
	public void uploadFormKeepsChineseText() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A one-element array lets the handler lambda hand the request body back to the test.
		byte[][] body = new byte[1][];
		files.createContext("/", ex -> {
			body[0] = ex.getRequestBody().readAllBytes();
			// A length of -1 tells HttpServer the response has no body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		files.start();
		try {
			List<NameValuePair> form = Collections.singletonList(new BasicNameValuePair("name", "海边.jpg"));
			HttpUtil.normalHttpPost("http://127.0.0.1:" + files.getAddress().getPort() + "/upload", form, TestSupport.app(), null, "file");
		} finally {
			// stop(0) closes the server at once, without a grace period.
			files.stop(0);
		}
		// Looks for the form part's value after the blank line that ends its headers and before
		// the next CRLF. The body is decoded as UTF-8, so the non-ASCII value only matches if it
		// was sent in that encoding.
		assertTrue(new String(body[0], StandardCharsets.UTF_8).contains("\r\n\r\n海边.jpg\r\n"));
	}

	/**
	 * Loads the message store through MessageMgr. Loading runs asynchronously, so the helper waits
	 * until isIfinitMsg reports it finished.
	 */
	private static void initMessages() {
		MessageMgr mgr = TestSupport.app().getMessageMgr();
		mgr.initDAO("");
		mgr.init();
		TestSupport.waitFor("sessions loaded", mgr::isIfinitMsg);
	}

	/**
	 * setup() takes the activity through create, start and resume. The "sessionUid" extra picks
	 * the session and "name" is the title shown.
	 */
	private static TalkMessageActivity openChat(String sessionUid, String name) {
		Intent intent = new Intent(TestSupport.app(), TalkMessageActivity.class);
		intent.putExtra("sessionUid", sessionUid);
		intent.putExtra("name", name);
		return Robolectric.buildActivity(TalkMessageActivity.class, intent).setup().get();
	}

	private static void type(TalkMessageActivity chat, String text) {
		((EditText) chat.findViewById(R.id.talkmessage_forbody)).setText(text);
	}

	/**
	 * The position is used both as the child index and as the list position. That holds only while
	 * the first visible row is position 0, which these short lists keep.
	 */
	private static void longPress(ListView list, int position) {
		TestSupport.layOut(list);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
	}

	/** The list position (after the pull-to-refresh header) of the message with this text. */
	private static int rowOf(ListView list, String content) {
		// Starts after the header views. The AssertionError makes a missing row fail the test with
		// its text.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			if (content.equals(((TalkMessage) list.getAdapter().getItem(i)).getContent())) {
				return i;
			}
		}
		throw new AssertionError("no row " + content);
	}

}
