/*
 * Robolectric tests of the Records tab: dialling from its pad, missed calls the server kept,
 * calling back, deleting and clearing records, and one number's detail card. Each test signs in a
 * fresh number. recordsTab then starts the main service, waits for the SIP service, brings Home to
 * the front until the line registers, and switches to tab 0. Records reach the list through the
 * call log manager, grouped by number with a count and newest first. Contacts come from
 * ContactActivityTest's provider, registered under the contacts authority. Calls end with a
 * hang-up on the InCallActivity returned by TestSupport.callScreen.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavia.softphone.ui.InCallActivity;
import com.bellavia.uc.entity.CalllogsByAnalysis;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import sipstack.SipEngine;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecordsActivityTest {
	private WeiboCallApp app;
	private StubServer server;

	@Before
	public void setUp() {
		app = TestSupport.pointAppAtServer();
		server = TestSupport.server();
		// Robolectric's default network is 2G, where a call first asks (MakeCallActivityTest)
		TestSupport.onWifi();
		// Registers the provider under the contacts authority, so rows from addContact land where
		// the app queries contacts.
		Robolectric.setupContentProvider(ContactActivityTest.PhoneRowsProvider.class, "com.android.contacts");
	}

	/** C1: typed digits (tones, delete, "+") filter the contacts; tapping them calls; the call ends in a record. */
	@Test
	public void dialTypedNumber() {
		TestSupport.signIn("13922000001");
		addContact(1, "Dora", "13922000777");
		RecordsActivity records = recordsTab();
		// Typing waits for the contacts, since the filter matches against them.
		TestSupport.waitFor("contacts read", () -> app.getContactMgr().getIsDataInited());
		EditText digits = records.findViewById(R.id.digitsText);
		ListView contacts = records.findViewById(R.id.contact_list);

		// Keys 1, 3 and 9, then a long press on 0, which types "+" instead of 0.
		press(records, R.id.button1, R.id.button3, R.id.button9);
		records.findViewById(R.id.button0).performLongClick();
		assertEquals("139+", digits.getText().toString());
		// Delete removes the last character, taking "139+" back to "139".
		records.findViewById(R.id.deleteButton).performClick();
		TestSupport.idleFor(0);
		assertEquals("139", digits.getText().toString());
		assertEquals(View.VISIBLE, contacts.getVisibility());
		// "139" matches Dora, the only contact, so one row shows.
		assertEquals(1, contacts.getAdapter().getCount());
		// 22000777 completes Dora's full number.
		press(records, R.id.button2, R.id.button2, R.id.button0, R.id.button0, R.id.button0, R.id.button7,
				R.id.button7, R.id.button7);
		assertEquals("13922000777", digits.getText().toString());
		// Tone 0 comes from the first key, 1, and tone 2 from the third, 9.
		assertEquals(ToneGenerator.TONE_DTMF_1, ShadowToneGenerator.getPlayedTones().get(0).type());
		assertEquals(ToneGenerator.TONE_DTMF_9, ShadowToneGenerator.getPlayedTones().get(2).type());

		// A full tap, down then up, places the call and empties the field.
		tap(digits);
		assertEquals("", digits.getText().toString());
		InCallActivity call = TestSupport.callScreen();
		// The number matches Dora, so the call screen shows her name instead of the number.
		assertEquals("Dora", ((TextView) call.findViewById(R.id.title)).getText().toString());
		assertEquals(app.getString(R.string.call_state_calling),
				((TextView) call.findViewById(R.id.elapsedTime)).getText().toString());
		// After the answer delay the call counts as connected, and hold becomes enabled.
		TestSupport.idleFor(SipEngine.ANSWER_DELAY_MS);
		assertTrue("hold offered once connected", call.findViewById(R.id.holdButton).isEnabled());
		call.findViewById(R.id.clearCallButton).performClick();
		TestSupport.waitFor("the call screen closed", call::isFinishing);

		ListView log = records.findViewById(R.id.calllog_list);
		// The record is written after the call ends, so the test waits for it.
		TestSupport.waitFor("the record", () -> log.getAdapter().getCount() == 1);
		CalllogsByAnalysis record = (CalllogsByAnalysis) log.getAdapter().getItem(0);
		assertEquals("Dora", record.getName());
		assertEquals("13922000777", record.getLineNumber());
		assertEquals(Calls.OUTGOING_TYPE, record.getType());
	}

	/** C8, R1: missed calls kept by the server are stored after chat login, acknowledged, grouped and shown in red. */
	@Test
	public void missedCallsFromServer() {
		String me = TestSupport.signIn("13922000011");
		// Two missed calls from one number. Their ids are kept to check the acknowledgement.
		String first = server.addMissedCall(me, "Gus", "13922000012");
		String second = server.addMissedCall(me, "Gus", "13922000012");
		RecordsActivity records = recordsTab();
		ListView log = records.findViewById(R.id.calllog_list);
		// Both calls group into a single row with a count of 2.
		TestSupport.waitFor("the missed calls listed", () -> log.getAdapter().getCount() == 1
				&& ((CalllogsByAnalysis) log.getAdapter().getItem(0)).getCountCalls() == 2);

		CalllogsByAnalysis group = (CalllogsByAnalysis) log.getAdapter().getItem(0);
		assertEquals(Calls.MISSED_TYPE, group.getType());
		assertTrue(Math.abs(group.getDate() - System.currentTimeMillis()) < 60000);
		View row = log.getAdapter().getView(0, null, log);
		TextView name = row.findViewById(R.id.byansname);
		assertEquals("Gus", name.getText().toString());
		// A missed group's name is drawn in R.color.red.
		assertEquals(app.getResources().getColor(R.color.red), name.getCurrentTextColor());
		assertEquals("(2)", ((TextView) row.findViewById(R.id.byanscount)).getText().toString());
		// The missed call counter follows the number of stored missed calls.
		assertEquals(2, (int) app.getAccountMgr().getQzNoCallNumber());
		TestSupport.waitFor("the server told", () -> {
			List<Map<String, String>> acks = server.calls("/callrecord/remove_missed_call");
			// Only the latest acknowledgement is checked, and it must carry both ids. An empty
			// list gives "", which contains neither id, so the wait goes on.
			String last = acks.isEmpty() ? "" : acks.get(acks.size() - 1).get("call_ids");
			return last.contains(first) && last.contains(second);
		});
	}

	/** C2, R3: a record is called back by a tap or the long-press menu; long-press deletes one group; clear all empties the list. */
	@Test
	public void callBackDeleteAndClear() {
		String me = TestSupport.signIn("13922000021");
		server.addMissedCall(me, "Hal", "13922000022");
		server.addMissedCall(me, "Ivy", "13922000023");
		RecordsActivity records = recordsTab();
		ListView log = records.findViewById(R.id.calllog_list);
		TestSupport.waitFor("two records", () -> log.getAdapter().getCount() == 2);
		// Ivy, added second, is the newest and is on top.
		assertEquals("Ivy", ((CalllogsByAnalysis) log.getAdapter().getItem(0)).getName());

		// A tap on row 1, Hal, calls back at once, without a menu.
		log.performItemClick(log.getAdapter().getView(1, null, log), 1, 1);
		InCallActivity call = TestSupport.callScreen();
		assertEquals("Hal", ((TextView) call.findViewById(R.id.title)).getText().toString());
		call.findViewById(R.id.clearCallButton).performClick();
		// The count rises to 3, so the outgoing call to Hal forms its own row and does not join
		// Hal's missed group.
		TestSupport.waitFor("the call logged", () -> log.getAdapter().getCount() == 3);

		// newest first: the call to Hal, Ivy, Hal's missed call; a long press only opens the menu,
		// whose Call dials Ivy, who is no friend
		longPress(log, 1);
		assertNull(shadowOf(app).peekNextStartedActivity());
		// Item 1 of the long-press menu is Call.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		call = TestSupport.callScreen();
		assertEquals("Ivy", ((TextView) call.findViewById(R.id.title)).getText().toString());
		call.findViewById(R.id.clearCallButton).performClick();
		TestSupport.waitFor("the call logged", () -> log.getAdapter().getCount() == 4);

		// the calls to Ivy and Hal, Ivy's and Hal's missed calls
		log.getOnItemLongClickListener().onItemLongClick(log, null, 2, 2);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(2);
		TestSupport.idleFor(0);
		assertEquals(3, log.getAdapter().getCount());
		assertEquals("13922000022", ((CalllogsByAnalysis) log.getAdapter().getItem(2)).getLineNumber());

		records.findViewById(R.id.btn_clear).performClick();
		// Clear all acts only after the confirm button.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_true_btn).performClick();
		TestSupport.idleFor(0);
		assertEquals(View.VISIBLE, records.findViewById(R.id.empty_text).getVisibility());
		assertEquals(View.GONE, log.getVisibility());
		// Clearing also resets the missed call counter.
		assertEquals(0, (int) app.getAccountMgr().getQzNoCallNumber());
		// Reloading from the store shows that the clear reached the stored records and not only
		// the adapter.
		app.getCalllogMgr().refrseCallAnalysisLogs();
		TestSupport.idleFor(500);
		TestSupport.waitFor("the store emptied", () -> app.getCalllogMgr().isLoad()
				&& app.getCalllogMgr().getByAnalysisList().isEmpty());
	}

	/** R2: a number's records (long-press, detail): three shown, the footer shows all, long-press deletes one, the card calls back. */
	@Test
	public void oneNumbersRecords() {
		String me = TestSupport.signIn("13922000031");
		// Four missed calls from one number, so the card has more than three rows to show.
		for (int i = 0; i < 4; i++) {
			server.addMissedCall(me, "Jo", "13922000032");
		}
		RecordsActivity records = recordsTab();
		ListView log = records.findViewById(R.id.calllog_list);
		TestSupport.waitFor("the group of four", () -> log.getAdapter().getCount() == 1
				&& ((CalllogsByAnalysis) log.getAdapter().getItem(0)).getCountCalls() == 4);

		log.getOnItemLongClickListener().onItemLongClick(log, null, 0, 0);
		// Item 0 of the menu opens the detail card. Records starts it, so the card is built from
		// the recorded intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent open = shadowOf(records).getNextStartedActivity();
		CalllogContactDetailActivity card = Robolectric.buildActivity(CalllogContactDetailActivity.class, open).setup()
				.get();
		ListView list = card.findViewById(R.id.calllogList);
		// 3 + 2 is three records plus a header and a footer.
		TestSupport.waitFor("three rows", () -> list.getAdapter().getCount() == 3 + 2);
		TextView header = list.getAdapter().getView(0, null, list).findViewById(R.id.calltype);
		assertEquals(app.getString(R.string.call_log_headview_text, "4"), header.getText().toString());

		// Position 4 is the footer. Clicking it shows all records and removes the footer, leaving
		// four records plus the header.
		list.getAdapter().getView(4, null, list).performClick();
		TestSupport.waitFor("all four rows", () -> list.getFooterViewsCount() == 0);
		assertEquals(4 + 1, list.getAdapter().getCount());
		// Position 1 is the first record after the header, and menu item 0 deletes it. The list
		// drops to 3 + 1, and the manager's group count drops to 3.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.idleFor(0);
		assertEquals(3 + 1, list.getAdapter().getCount());
		assertEquals(3, app.getCalllogMgr().getByAnalysisList().get(0).getCountCalls());

		card.findViewById(R.id.free_call_btn).performClick();
		InCallActivity call = TestSupport.callScreen();
		assertEquals("Jo", ((TextView) call.findViewById(R.id.title)).getText().toString());
		// The call back goes to the SIP address of the record's number.
		assertTrue(app.getCallMgr().getCallInfo().getRemoteContact().contains("sip:13922000032@"));
		call.findViewById(R.id.clearCallButton).performClick();
		TestSupport.waitFor("the call screen closed", call::isFinishing);
	}

	/**
	 * Home in front (its onResume registers the SIP line), then its Records tab. The SIP service is bound first,
	 * as it is once the main service has loaded the friends.
	 */
	private RecordsActivity recordsTab() {
		// The order matters: the SIP service must be bound before Home registers the line in its
		// onResume.
		TestSupport.startMainService();
		TestSupport.waitFor("SIP service bound", () -> app.getCallMgr().getSipService() != null);
		// Home's tab host launches through a check Robolectric's package manager cannot answer; turn it off
		TestSupport.allowEmbeddedActivities();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.waitFor("SIP registered", () -> app.getCallMgr().getIsSoftPhoneRegister());
		GridView grid = home.findViewById(R.id.grid);
		// Position 0 of the bar is the Records tab.
		grid.performItemClick(null, 0, 0);
		TestSupport.idleFor(0);
		return (RecordsActivity) home.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Clicks the keys in the order given.
	 */
	private static void press(RecordsActivity records, int... keys) {
		for (int id : keys) {
			records.findViewById(id).performClick();
		}
	}

	/**
	 * A down, then an up 50 ms later at the same point: a tap, not a long press.
	 */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static void longPress(ListView list, int position) {
		// Laying out first gives the list child views with real positions. The row is found
		// relative to the first visible position.
		TestSupport.layOut(list);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Idles past the tap timeout plus the long-press timeout, with 100 ms spare, so the long
		// press fires while the finger is still down.
		TestSupport.idleFor(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		// The up event comes after the long press and only ends the gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		TestSupport.idleFor(0);
	}

	private void addContact(long contactId, String name, String number) {
		// One Phone row in the registered provider: a mobile number under the given contact id and
		// display name.
		ContentValues row = new ContentValues();
		row.put(Phone.CONTACT_ID, contactId);
		row.put(Phone.DISPLAY_NAME, name);
		row.put(Phone.TYPE, Phone.TYPE_MOBILE);
		row.put(Phone.NUMBER, number);
		app.getContentResolver().insert(Phone.CONTENT_URI, row);
	}
}
