/*
 * Tests the Messages tab and the message store beneath it. A received friend message raises the
 * unread count and a notification, and opening the session clears both. An offline message keeps
 * its sent time and file fields. Rows open by session type and can be deleted or cleared. A
 * message added during a reload after deinit is kept, a rewritten session keeps its attachments,
 * and a DbReadWriteLock writer waits for every active read. Server tests sign in through
 * TestSupport and act as the friend with a second Smack connection (logIn, send). Store tests feed
 * MessageMgr or MessageDao directly with messages built by message().
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavia.uc.database.dao.MessageDao;
import com.bellavia.uc.database.dblock.DbReadWriteLock;
import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.uc.entity.TalkSession;
import com.bellavia.uc.extension.FileExtension;
import com.bellavia.uc.manager.MessageMgr;
import com.bellavia.uc.manager.NotificationMgr;
import com.bellavia.weibocall.R;
import com.bellavia.util.DateTimeUtil;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TalkMnsActivityTest {

	/**
	 * M4 + M1: a friend's message arrives in the background (unread count, notification); the
	 * Messages tab lists the session with its count; a tap opens the chat and clears count and
	 * notification.
	 */
	@Test
	public void receivedMessageIsListedAndOpeningClearsTheCount() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13912000001");
		String bob = server.registerAccount("13912000002");
		server.makeFriends(me, bob);
		TestSupport.startMainService();
		TestSupport.waitFor("signed in to the chat server", () -> server.isOnline(me));
		app.getNotificationMgr().setIfShowMnsNotification(true); // the 20 s quiet time after login is over

		XMPPConnection bobConn = logIn(server, bob);
		try {
			send(bobConn, me, "hello from bob");
			// The session appears only once the service has received and stored the message, hence
			// the wait.
			TestSupport.waitFor("the message stored", () -> TestSupport.session(bob) != null);
		} finally {
			bobConn.disconnect();
		}
		// One message gives one unread both on the session and on the account total.
		assertEquals(1, TestSupport.session(bob).getUnReadMsgCount());
		assertEquals(1, (int) app.getAccountMgr().getQzNoReadMnsNumber());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The new-message notification is posted under MNS_LOGO_ID.
		assertNotNull(shadowOf(nm).getNotification(NotificationMgr.MNS_LOGO_ID));

		TalkMnsActivity tab = Robolectric.buildActivity(TalkMnsActivity.class).setup().get();
		ListView list = tab.findViewById(R.id.talkmns_list);
		// The tab fills its list asynchronously, so the test polls for the row.
		TestSupport.waitFor("the session listed", () -> list.getAdapter().getCount() == 1);
		TestSupport.layOut(list);
		View row = list.getChildAt(0);
		assertEquals("13912000002", ((TextView) row.findViewById(R.id.for_name)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.for_no_read_num)).getText().toString());

		// The tap alone clears the account count and the notification, before the chat activity is
		// even created.
		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(TalkMessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(bob, open.getStringExtra("sessionUid"));
		assertEquals(0, (int) app.getAccountMgr().getQzNoReadMnsNumber());
		assertNull(shadowOf(nm).getNotification(NotificationMgr.MNS_LOGO_ID));

		TalkMessageActivity chat = Robolectric.buildActivity(TalkMessageActivity.class, open).setup().get();
		assertTrue(TestSupport.visibleTexts(chat.getWindow().getDecorView()).contains("hello from bob"));
		// Opening the chat also zeroes the session's own unread count.
		assertEquals(0, TestSupport.session(bob).getUnReadMsgCount());
	}

	/**
	 * M4: a message sent while the user was offline is delivered at login and keeps the time it was sent; its file
	 * extension sets the message's file fields.
	 */
	@Test
	public void offlineMessageKeepsItsStampTime() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13912000011");
		String bob = server.registerAccount("13912000012");
		server.makeFriends(me, bob);
		// The friend sends before the user's service starts, so the server must hold the message
		// until login.
		XMPPConnection bobConn = logIn(server, bob);
		long sent = System.currentTimeMillis();
		try {
			Message m = new Message();
			m.setTo(me + "@" + bobConn.getServiceName());
			m.setBody("while you were away");
			// The asserts below check which of these values become the message's file mode, name
			// and URL.
			FileExtension files = new FileExtension();
			files.addFile(new FileExtension.XFile("image", "beach.jpg", "jpg", "3", "3", "md5", "f1",
					"http://127.0.0.1/f1", "", "http://127.0.0.1/f1_thumb"));
			m.addExtension(files);
			bobConn.sendPacket(m);
		} finally {
			bobConn.disconnect();
		}
		// Waits two seconds before login. A message stamped on delivery would then be at least
		// 2000 ms after the sent time and fail the 1500 ms check below.
		Thread.sleep(2000);

		TestSupport.startMainService();
		TestSupport.waitFor("the stored message delivered", () -> TestSupport.session(bob) != null);
		TalkMessage m = TestSupport.session(bob).getMessageList().get(0);
		assertEquals("while you were away", m.getContent());
		assertEquals("image", m.getFileMode());
		assertEquals("beach.jpg", m.getFileName());
		assertEquals("http://127.0.0.1/f1", m.getFileUrl());
		// The stored time is a "yyyy-MM-dd HH:mm:ss" string with whole seconds only, hence the
		// tolerance.
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m.getTime()).getTime();
		assertTrue("time " + m.getTime(), Math.abs(at - sent) < 1500);
	}

	/** M1 rules and M5: rows open by session type; a row is deleted in edit mode; "clear all" empties the list and the store. */
	@Test
	public void rowsOpenByTypeAndAreDeleted() {
		WeiboCallApp app = TestSupport.app();
		MessageMgr mgr = app.getMessageMgr();
		mgr.initDAO("");
		mgr.init();
		TestSupport.waitFor("sessions loaded", mgr::isIfinitMsg);
		// Type "0" is opened as a system session, "1" as a friend application and "2" as a chat,
		// as the opens below show.
		mgr.OnReceiveChatMessage(message("sysMsgId", "0", "system note"));
		mgr.OnReceiveChatMessage(message("apply", "1", "add me"));
		mgr.OnReceiveChatMessage(message("10077", "2", "chat text"));
		TestSupport.waitFor("three sessions", () -> mgr.getSessionList().size() == 3);

		TalkMnsActivity tab = Robolectric.buildActivity(TalkMnsActivity.class).setup().get();
		ListView list = tab.findViewById(R.id.talkmns_list);
		TestSupport.waitFor("three rows", () -> list.getAdapter().getCount() == 3);
		// Rows are found by their shown name. System and application rows use resource strings,
		// and a chat with no known friend shows unknown_friend.
		assertEquals(ApplyFriendActivity.class.getName(), open(tab, list, app.getString(R.string.msg_apply)));
		assertEquals(SystemMsgActivity.class.getName(), open(tab, list, app.getString(R.string.msg_system)));
		assertEquals(TalkMessageActivity.class.getName(), open(tab, list, app.getString(R.string.unknown_friend)));

		// Enters edit mode. The row's for_del_pic control then reveals its del_btn.
		tab.findViewById(R.id.talkmns_btn_clear).performClick();
		View row = row(list, app.getString(R.string.unknown_friend));
		row.findViewById(R.id.for_del_pic).performClick();
		// The row is looked up again after the click, since the list may have rebuilt its views.
		row = row(list, app.getString(R.string.unknown_friend));
		assertEquals(View.VISIBLE, row.findViewById(R.id.del_btn).getVisibility());
		row.findViewById(R.id.del_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.checkbtn_ok).performClick();
		TestSupport.waitFor("the row deleted", () -> list.getAdapter().getCount() == 2);
		// A fresh MessageDao is polled because the delete reaches the store asynchronously.
		TestSupport.waitFor("deleted from the store", () -> new MessageDao(app).querySessionList().size() == 2);
		assertNull(TestSupport.session("10077"));

		// In this state the create button opens a confirm dialog instead of the friend picker.
		// Accepting it clears both the list and the store.
		tab.findViewById(R.id.talkmns_btn_create).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_true_btn).performClick();
		TestSupport.waitFor("all cleared", () -> list.getAdapter().getCount() == 0);
		TestSupport.waitFor("store cleared", () -> new MessageDao(app).querySessionList().isEmpty());
		// An empty list shows the no-list text.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.talkmns_no_list_text).getVisibility());
	}

	/** A message that arrives while the sessions load again after a logout's deinit stays listed. */
	@Test
	public void messageDuringReloadAfterDeinitIsKept() throws Exception {
		MessageMgr mgr = TestSupport.app().getMessageMgr();
		mgr.initDAO("");
		mgr.init();
		TestSupport.waitFor("sessions loaded", mgr::isIfinitMsg);
		// deinit and a second init emulate a logout and login. The message is added while the
		// second load may still be running.
		mgr.deinit();
		mgr.initDAO("");
		mgr.init();
		mgr.addMsg(message("10099", "2", "during the load"));
		CountDownLatch loaded = new CountDownLatch(1);
		// Queues a latch task on AsyncTask's serial executor and waits up to 20 s. Any task queued
		// there earlier has run by the time the latch counts down.
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		assertTrue(loaded.await(20, TimeUnit.SECONDS));
		TestSupport.waitFor("sessions loaded again", mgr::isIfinitMsg);
		assertNotNull(TestSupport.session("10099"));
	}

	/** A session written again with its loaded messages keeps their attachments in the store. */
	@Test
	public void replacedSessionKeepsAttachments() {
		MessageDao dao = new MessageDao(TestSupport.app());
		TalkMessage photo = message("10078", "2", "a photo");
		photo.setFileMode("image");
		photo.setFileName("beach.jpg");
		photo.setFileUrl("http://127.0.0.1/f1");
		TalkSession session = new TalkSession();
		session.setUid("10078");
		session.setType("2");
		session.setMessageList(new ArrayList<TalkMessage>(Collections.singletonList(photo)));
		// The first write stores the session together with the photo message and its file fields.
		dao.replaceSessionList(Collections.singletonList(session));
		// The session is given its messages as loaded back from the store, then written again with
		// replaceSession.
		session.setMessageList(dao.queryMessageListDoLimit("10078", "10"));
		dao.replaceSession(session);
		// The attachment fields must survive both the reload and the rewrite.
		TalkMessage stored = dao.queryMessageListDoLimit("10078", "10").get(0);
		assertEquals("image", stored.getFileMode());
		assertEquals("beach.jpg", stored.getFileName());
		assertEquals("http://127.0.0.1/f1", stored.getFileUrl());
	}

	/** The stores' lock: a writer waits while any read is active, also one taken while it waited for a writer. */
	@Test
	public void writerWaitsForEveryActiveRead() throws Exception {
		DbReadWriteLock lock = new DbReadWriteLock();
		// Two reads are taken and one released, leaving one read active.
		lock.readLock();
		lock.readLock();
		lock.readUnlock(); // the first of two readers is done
		Thread writer = new Thread(lock::writeLock);
		writer.start();
		// Still alive after 500 ms means the writer is blocked by the remaining read.
		writer.join(500);
		assertTrue("the writer waits for the second read", writer.isAlive());
		// Releasing the last read lets the writer finish within the 5 s join.
		lock.readUnlock();
		writer.join(5000);
		assertFalse(writer.isAlive());

		// The first writer still holds the lock, so the second writer blocks.
		Thread second = new Thread(lock::writeLock); // waits for the first writer
		second.start();
		// Polls until the second writer is parked in WAITING before the handover below.
		while (second.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}
		// The test holds the lock object's monitor across writeUnlock and readLock, so a writer
		// woken by the unlock cannot resume until this block exits. By then a read is active, and
		// the writer must keep waiting.
		synchronized (lock) { // the first writer is done and a reader takes the monitor first
			lock.writeUnlock();
			lock.readLock();
		}
		second.join(500);
		assertTrue("the writer waits for the read", second.isAlive());
		lock.readUnlock();
		second.join(5000);
		assertFalse(second.isAlive());
	}

	/**
	 * Builds an unread, received message with a random uid and the current time. The type argument
	 * decides how the Messages tab opens its session.
	 */
	private static TalkMessage message(String sessionUid, String type, String content) {
		TalkMessage m = new TalkMessage();
		m.setUid(UUID.randomUUID().toString());
		m.setSessionUid(sessionUid);
		m.setContent(content);
		m.setIsRead(false);
		m.setType(type);
		m.setMsgDirect(TalkMessage.MESSAGE_RECEIVE);
		m.setTime(DateTimeUtil.getCurrentTime());
		return m;
	}

	/** Taps the row with this name; returns the started activity's class name. */
	private static String open(TalkMnsActivity tab, ListView list, String name) {
		View row = row(list, name);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, position);
		return shadowOf(tab).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Lays the list out first so its rows exist as children. A row with no matching name fails the
	 * test.
	 */
	private static View row(ListView list, String name) {
		TestSupport.layOut(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.for_name)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Another user's chat client (test code acting as that user). */
	private static XMPPConnection logIn(StubServer server, String qzId) throws Exception {
		XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.xmppPort()));
		conn.connect();
		conn.login(qzId, server.account(qzId)[1], "other");
		conn.sendPacket(new Presence(Presence.Type.available, false, ""));
		return conn;
	}

	/**
	 * Addresses the message as account@service name and sends it as a chat-type message.
	 */
	private static void send(XMPPConnection conn, String to, String body) {
		Message m = new Message();
		m.setTo(to + "@" + conn.getServiceName());
		m.setType(Message.Type.chat);
		m.setBody(body);
		conn.sendPacket(m);
	}
}
