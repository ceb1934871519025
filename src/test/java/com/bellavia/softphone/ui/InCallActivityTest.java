package com.bellavia.softphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.CallLog.Calls;
import android.view.View;
import android.widget.TextView;

import com.bellavia.uc.entity.CalllogsByAnalysis;
import com.bellavia.uc.manager.NotificationMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sipstack.SipEngine;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InCallActivityTest {
	private WeiboCallApp app;
	private StubServer server;

	@Before
	public void setUp() {
		app = TestSupport.pointAppAtServer();
		server = TestSupport.server();
		TestSupport.onWifi();
	}

	/** C6, C11: a friend's call wakes the line, rings, is answered, takes keys as DTMF and is logged as incoming. */
	@Test
	public void incomingCallAnswered() {
		String me = TestSupport.signIn("13922000041");
		String kim = server.registerAccount("13922000042");
		server.makeFriends(me, kim);
		wakeForCall(me);
		app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		String kimsName = app.getFriendMgr().getFriendByQzId(kim).getName();

		SipEngine.raiseIncomingCall(server.account(kim)[2]);
		InCallActivity call = TestSupport.callScreen();
		assertEquals(kimsName, text(call, R.id.title));
		assertEquals(app.getString(R.string.call_state_incoming), text(call, R.id.elapsedTime));
		assertEquals(View.VISIBLE, call.findViewById(R.id.bottom_mackcall_controls).getVisibility());
		TestSupport.waitFor("the phone vibrating", () -> shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

		call.findViewById(R.id.takeCallButton).performClick();
		TestSupport.idleFor(0);
		assertEquals(View.GONE, call.findViewById(R.id.bottom_mackcall_controls).getVisibility());
		assertTrue("hold offered once connected", call.findViewById(R.id.holdButton).isEnabled());

		call.findViewById(R.id.dpadButton).performClick();
		assertEquals(View.VISIBLE, call.findViewById(R.id.bottomPadContainer).getVisibility());
		View pad = call.findViewById(R.id.incallDpad);
		for (int key : new int[] { R.id.button1, R.id.button2, R.id.buttonpound }) {
			pad.findViewById(key).performClick();
		}
		assertEquals("12#", SipEngine.sentDtmf());

		SipEngine.remoteHangUp();
		TestSupport.waitFor("the call screen closed", call::isFinishing);
		CalllogsByAnalysis record = loggedCall();
		assertEquals(Calls.INCOMING_TYPE, record.getType());
		assertEquals(kimsName, record.getName());
	}

	/** C7: a call the caller gives up on is logged as missed: counter, notification, the server told. */
	@Test
	public void unansweredCallIsMissed() {
		String me = TestSupport.signIn("13922000051");
		wakeForCall(me);

		SipEngine.raiseIncomingCall("13922000052");
		InCallActivity call = TestSupport.callScreen();
		String callId = app.getCallMgr().getCallInfo().getCall_id().getPtr();
		SipEngine.remoteHangUp();
		TestSupport.waitFor("the call screen closed", call::isFinishing);

		CalllogsByAnalysis record = loggedCall();
		assertEquals(Calls.MISSED_TYPE, record.getType());
		assertEquals("13922000052", record.getLineNumber());
		assertEquals(1, (int) app.getAccountMgr().getQzNoCallNumber());
		Notification shown = shadowOf(app.getSystemService(NotificationManager.class))
				.getNotification(NotificationMgr.LOGO_ID);
		assertEquals(app.getString(R.string.nocallnum, 1),
				shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		TestSupport.waitFor("the server told", () -> acked(me).contains(callId));
	}

	/** A declined call is an incoming call, not a missed one. */
	@Test
	public void declinedCallIsNotMissed() {
		String me = TestSupport.signIn("13922000061");
		wakeForCall(me);

		SipEngine.raiseIncomingCall("13922000062");
		InCallActivity call = TestSupport.callScreen();
		call.findViewById(R.id.declineCallButton).performClick();
		TestSupport.waitFor("the call screen closed", call::isFinishing);

		assertEquals(Calls.INCOMING_TYPE, loggedCall().getType());
		assertEquals(0, (int) app.getAccountMgr().getQzNoCallNumber());
		assertEquals("", acked(me));
	}

	/**
	 * The app in the background with its line paused, signed in to the chat server: the server's calling push
	 * registers the line so that the call can come in.
	 */
	private void wakeForCall(String me) {
		TestSupport.startMainService();
		TestSupport.waitFor("signed in to the chat server", () -> server.isOnline(me)
				&& app.getCallMgr().getSipService() != null);
		// a network event may still bring the line up and down; the wake-up flag covers only the next change
		for (int i = 0; i < 5; i++) {
			TestSupport.idleFor(100);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(!SipEngine.isRegistered());
		server.pushCalling(me);
		TestSupport.waitFor("SIP registered", SipEngine::isRegistered);
		TestSupport.idleFor(0);
		assertTrue("not paused again", SipEngine.isRegistered());
	}

	private CalllogsByAnalysis loggedCall() {
		TestSupport.waitFor("the call logged", () -> app.getCalllogMgr().getByAnalysisList().size() == 1);
		return app.getCalllogMgr().getByAnalysisList().get(0);
	}

	/** The call ids of this user's last remove_missed_call, "" when none was sent. */
	private String acked(String me) {
		List<Map<String, String>> calls = server.calls("/callrecord/remove_missed_call");
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (me.equals(calls.get(i).get("qz_id"))) {
				return calls.get(i).get("call_ids");
			}
		}
		return "";
	}

	private static String text(InCallActivity call, int id) {
		return ((TextView) call.findViewById(id)).getText().toString();
	}
}
