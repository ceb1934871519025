package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavia.uc.entity.TalkSession;
import com.bellavia.uc.manager.NotificationMgr;
import com.bellavia.weibocall.R;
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
			TestSupport.waitFor("the message stored", () -> session(app, bob) != null);
		} finally {
			bobConn.disconnect();
		}
		assertEquals(1, session(app, bob).getUnReadMsgCount());
		assertEquals(1, (int) app.getAccountMgr().getQzNoReadMnsNumber());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(NotificationMgr.MNS_LOGO_ID));

		TalkMnsActivity tab = Robolectric.buildActivity(TalkMnsActivity.class).setup().get();
		ListView list = tab.findViewById(R.id.talkmns_list);
		TestSupport.waitFor("the session listed", () -> list.getAdapter().getCount() == 1);
		layOut(list);
		View row = list.getChildAt(0);
		assertEquals("13912000002", ((TextView) row.findViewById(R.id.for_name)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.for_no_read_num)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(TalkMessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(bob, open.getStringExtra("sessionUid"));
		assertEquals(0, (int) app.getAccountMgr().getQzNoReadMnsNumber());
		assertNull(shadowOf(nm).getNotification(NotificationMgr.MNS_LOGO_ID));

		TalkMessageActivity chat = Robolectric.buildActivity(TalkMessageActivity.class, open).setup().get();
		assertTrue(TestSupport.visibleTexts(chat.getWindow().getDecorView()).contains("hello from bob"));
		assertEquals(0, session(app, bob).getUnReadMsgCount());
	}

	private static TalkSession session(WeiboCallApp app, String uid) {
		for (TalkSession s : app.getMessageMgr().getSessionList()) {
			if (s.getUid().equals(uid)) {
				return s;
			}
		}
		return null;
	}

	/** Another user's chat client (test code acting as that user). */
	private static XMPPConnection logIn(StubServer server, String qzId) throws Exception {
		XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.xmppPort()));
		conn.connect();
		conn.login(qzId, server.account(qzId)[1], "other");
		conn.sendPacket(new Presence(Presence.Type.available, false, ""));
		return conn;
	}

	private static void send(XMPPConnection conn, String to, String body) {
		Message m = new Message();
		m.setTo(to + "@" + conn.getServiceName());
		m.setType(Message.Type.chat);
		m.setBody(body);
		conn.sendPacket(m);
	}

	private static void layOut(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
	}
}
