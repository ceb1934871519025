/*
 * Places free calls from two entry points, a friend's detail card and a phone contact's card,
 * against the stub server and the stub SIP engine. setUp points the app at the server, puts it on
 * Wi-Fi and backs the contacts authority with a test provider. Each test signs in, makes a friend
 * and registers the soft phone through lineUp. It then taps the free-call button and checks that
 * the call's remote SIP address contains the field at index 2 of the friend's stub account record.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;

import com.bellavia.softphone.ui.InCallActivity;
import com.bellavia.uc.entity.CalllogsByAnalysis;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sipstack.SipEngine;
import stub.StubServer;

/** Free calls to app users: from a friend's card and from a phone contact's card. */
@RunWith(RobolectricTestRunner.class)
public class FreeCallTest {
	/**
	 * Shared by setUp and both tests, and set fresh before each test.
	 */
	private WeiboCallApp app;
	private StubServer server;

	@Before
	public void setUp() {
		app = TestSupport.pointAppAtServer();
		server = TestSupport.server();
		TestSupport.onWifi();
		// Registers ContactActivityTest's provider under the contacts authority, so inserts to
		// Phone.CONTENT_URI become the address book the app reads.
		Robolectric.setupContentProvider(ContactActivityTest.PhoneRowsProvider.class, "com.android.contacts");
	}

	/** C3: FriendDetail's free call rings the friend's line; the call is logged under the friend. */
	@Test
	public void callFriend() {
		String me = TestSupport.signIn("13922000101");
		String lia = server.registerAccount("13922000102");
		server.makeFriends(me, lia);
		lineUp(lia);

		Intent open = new Intent(app, FriendDetailActivity.class).putExtra("qzId", lia);
		FriendDetailActivity card = Robolectric.buildActivity(FriendDetailActivity.class, open).setup().get();
		card.findViewById(R.id.free_call_btn).performClick();
		InCallActivity call = TestSupport.callScreen();
		String name = app.getFriendMgr().getFriendByQzId(lia).getName();
		// The call screen's title is the friend's name as the friend manager holds it.
		assertEquals(name, ((TextView) call.findViewById(R.id.title)).getText().toString());
		assertTrue(app.getCallMgr().getCallInfo().getRemoteContact().contains("sip:" + server.account(lia)[2] + "@"));
		// Lets the stub engine's answer delay pass, so the call is answered before the remote side
		// hangs up.
		TestSupport.idleFor(SipEngine.ANSWER_DELAY_MS);
		SipEngine.remoteHangUp();

		// The log entry is written after the hang-up, so it is waited for; a size of exactly 1
		// shows the call was logged once.
		TestSupport.waitFor("the call logged", () -> app.getCalllogMgr().getByAnalysisList().size() == 1);
		CalllogsByAnalysis record = app.getCalllogMgr().getByAnalysisList().get(0);
		assertEquals(lia, record.getQzId());
		assertEquals(name, record.getName());
	}

	/** C4: a phone contact whose number is an app user's is called on that user's line. */
	@Test
	public void callContactWhoIsAppUser() {
		String me = TestSupport.signIn("13922000111");
		String max = server.registerAccount("13922000112");
		server.makeFriends(me, max);
		ContentValues row = new ContentValues();
		row.put(Phone.CONTACT_ID, 5L);
		row.put(Phone.DISPLAY_NAME, "Max");
		row.put(Phone.TYPE, Phone.TYPE_MOBILE);
		// Written with dashes, unlike the registered number, yet the wait below needs the contact
		// linked to that user, so matching must look past the separators.
		row.put(Phone.NUMBER, "139-2200-0112");
		app.getContentResolver().insert(Phone.CONTENT_URI, row);
		lineUp(max);
		// Contact data loads in the background; the call button needs contact 5 linked to exactly
		// one account.
		TestSupport.waitFor("the contact marked as an app user",
				() -> app.getContactMgr().getIsDataInited() && app.getContactMgr().getContactUserById("5") != null
						&& app.getContactMgr().getContactUserById("5").getQzIdMap().size() == 1);

		Intent open = new Intent(app, ContactDetailActivity.class).putExtra("ContactId", "5");
		ContactDetailActivity card = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
		card.findViewById(R.id.free_call_btn).performClick();
		InCallActivity call = TestSupport.callScreen();
		assertTrue(app.getCallMgr().getCallInfo().getRemoteContact().contains("sip:" + server.account(max)[2] + "@"));
		// Hangs up from the call screen, which then finishes.
		call.findViewById(R.id.clearCallButton).performClick();
		TestSupport.waitFor("the call screen closed", call::isFinishing);
	}

	/** The main service up with the friend loaded, and Home in front: its onResume registers the line. */
	private void lineUp(String friend) {
		TestSupport.startMainService();
		TestSupport.waitFor("friend loaded and SIP service bound", () -> app.getFriendMgr().getFriendByQzId(friend) != null
				&& app.getCallMgr().getSipService() != null);
		// Marks an activity as showing before turning the soft phone on, as Home's onResume does.
		app.setActivityShowing(true);
		app.getCallMgr().changeSoftPhoneStatus(true);
		TestSupport.waitFor("SIP registered", () -> app.getCallMgr().getIsSoftPhoneRegister());
	}
}
