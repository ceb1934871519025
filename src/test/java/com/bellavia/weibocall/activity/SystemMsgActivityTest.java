/*
 * Tests the system-message flow end to end against the stub server. It signs in and starts the
 * main service, then pushes a numbered system message and a customer-service message and checks
 * where each one is stored. It then opens the system-message screen for the "sysMsgId" session and
 * deletes the only entry by long-press. The app and server are shared through TestSupport, so
 * sign-in and service start must come before any push.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SystemMsgActivityTest {

	/** M8: a normal sys_msg push is listed on the system-message screen and deleted by long-press; a customer_service_msg lands in the secretary chat. */
	@Test
	public void systemMessagesAreListedAndDeleted() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13914000001");
		TestSupport.startMainService();
		// Pushes are sent only after the stub server reports the account online, so the running
		// client is connected to receive them.
		TestSupport.waitFor("signed in to the chat server", () -> server.isOnline(me));

		server.pushSysMsg(me, 7, "Notice", "maintenance tonight");
		server.push(me, "{\"sys_msg\":{\"type\":\"customer_service_msg\",\"content\":\"how can we help?\"}}");
		String secretary = app.getString(R.string.secretary_qzid);
		// Both pushes are handled asynchronously, so the test polls for the two sessions instead
		// of asserting at once. System messages go to the "sysMsgId" session and the
		// customer-service reply to the secretary id read from resources.
		TestSupport.waitFor("both stored", () -> TestSupport.session("sysMsgId") != null && TestSupport.session(secretary) != null);
		assertEquals(7, (int) app.getAccountMgr().getQzSysMsgId());
		// The system session's type is "0", the same type TalkMnsActivityTest gives a system note.
		assertEquals("0", TestSupport.session("sysMsgId").getType());
		assertEquals("how can we help?", TestSupport.session(secretary).getMessageList().get(0).getContent());

		Intent intent = new Intent(app, SystemMsgActivity.class).putExtra("sessionUid", "sysMsgId");
		SystemMsgActivity screen = Robolectric.buildActivity(SystemMsgActivity.class, intent).setup().get();
		ListView list = screen.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(TestSupport.visibleTexts(screen.getWindow().getDecorView()).contains("maintenance tonight"));

		// Calls the long-click listener directly with a null view at position 0, the only row.
		// Item 0 of the dialog it opens is then taken as delete.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, list.getAdapter().getCount());
		// Either outcome passes: the session removed, or the session kept with no messages.
		assertTrue(TestSupport.session("sysMsgId") == null || TestSupport.session("sysMsgId").getMessageList().isEmpty());
	}

}
