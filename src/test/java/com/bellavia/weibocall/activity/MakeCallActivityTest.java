/*
 * Robolectric tests of MakeCallActivity, the prompt opened when a number is dialled. Its message
 * and buttons depend on the network: on 2G it asks first and OK places the call, with no network
 * it only offers Close, and in its Exception mode the button sends a stack trace to the stub
 * server's report_log. dialFromRecords reaches the prompt as a user would. It types the digits on
 * a RecordsActivity pad, touches the digits field, and builds the prompt from the intent Records
 * starts. Tests that depend on the network set the shadow ConnectivityManager's active network
 * before signing in.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellavia.softphone.ui.InCallActivity;
import com.bellavia.uc.constant.UCBroadcastConstants;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MakeCallActivityTest {
	private WeiboCallApp app;
	private StubServer server;

	@Before
	public void setUp() {
		// A fresh app pointed at the stub server for each test.
		app = TestSupport.pointAppAtServer();
		server = TestSupport.server();
	}

	/** C5: on 2G a call first asks; OK places it. */
	@Test
	public void twoGAsksThenCalls() {
		// A connected EDGE mobile network reads as 2G, the case in which the prompt asks before
		// calling.
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
		TestSupport.signIn("13922000071");
		TestSupport.startMainService();
		// Registration needs the bound SIP service, so the wait comes first.
		TestSupport.waitFor("SIP service bound", () -> app.getCallMgr().getSipService() != null);
		// what Home does when it comes to the front: the line registers
		app.setActivityShowing(true);
		app.getCallMgr().changeSoftPhoneStatus(true);
		TestSupport.waitFor("SIP registered", () -> app.getCallMgr().getIsSoftPhoneRegister());

		MakeCallActivity prompt = dialFromRecords("13922000072");
		// net_do_call_msg is the 2G question.
		assertEquals(app.getString(R.string.net_do_call_msg), text(prompt, R.id.content_tv));
		prompt.findViewById(R.id.checkbtn_ok).performClick();
		assertTrue(prompt.isFinishing());

		// The call screen is started asynchronously through the app context. peek leaves the
		// intent in place for getNextStartedActivity.
		TestSupport.waitFor("the call screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent ui = shadowOf(app).getNextStartedActivity();
		assertEquals(UCBroadcastConstants.ACTION_WEIBOCALL_SIP_CALL_UI, ui.getAction());
		// Robolectric only records the start, so the call screen is built from the intent by hand.
		// Its title must show the dialled number.
		InCallActivity call = Robolectric.buildActivity(InCallActivity.class, ui).setup().get();
		assertEquals("13922000072", ((TextView) call.findViewById(R.id.title)).getText().toString());
		call.findViewById(R.id.clearCallButton).performClick();
		TestSupport.waitFor("the call screen closed", call::isFinishing);
	}

	/** Without a network the prompt only says so and closes. */
	@Test
	public void noNetworkOnlyTells() {
		// No active network at all.
		network(null);
		TestSupport.signIn("13922000081");
		MakeCallActivity prompt = dialFromRecords("13922000082");
		assertEquals(app.getString(R.string.net_unable_do_call_msg), text(prompt, R.id.content_tv));
		assertEquals(View.GONE, prompt.findViewById(R.id.checkbtn_ok).getVisibility());
		Button close = prompt.findViewById(R.id.checkbtn_cancel);
		assertEquals(app.getString(R.string.close), close.getText().toString());
		close.performClick();
		assertTrue(prompt.isFinishing());
		// Idles a full SipEngine.ANSWER_DELAY_MS, so a delayed call start would be recorded before
		// the check that none happened.
		TestSupport.idleFor(sipstack.SipEngine.ANSWER_DELAY_MS);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** C5: the Exception mode's feed button sends the stack trace to report_log. */
	@Test
	public void exceptionFeedReportsLog() {
		String me = TestSupport.signIn("13922000091");
		Intent intent = new Intent(UCBroadcastConstants.ACTION_WEIBOCALL_MAKE_NETWORK_CALL);
		// The netWorkType "Exception" selects the error mode, and the Exception extra carries the
		// exception.
		intent.putExtra("netWorkType", "Exception");
		// The exception is created here, so its stack trace contains this test's frame, which the
		// wait below looks for.
		intent.putExtra("Exception", new IllegalStateException("boom"));
		MakeCallActivity prompt = Robolectric.buildActivity(MakeCallActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.close_error), text(prompt, R.id.content_tv));
		Button feed = prompt.findViewById(R.id.checkbtn_ok);
		assertEquals(app.getString(R.string.feed), feed.getText().toString());

		feed.performClick();
		assertTrue(prompt.isFinishing());
		TestSupport.waitFor("the log reported", () -> {
			for (Map<String, String> call : server.calls("/api/logservice/report_log")) {
				// Counts only a report whose device_id is the signed-in number plus "_logs" and
				// whose log_data holds this test's frame, so reports sent by other tests do not
				// match.
				if ((me + "_logs").equals(call.get("device_id"))
						&& call.get("log_data").contains("MakeCallActivityTest.exceptionFeedReportsLog")) {
					return true;
				}
			}
			return false;
		});
	}

	/** Types the number on the Records tab's pad and taps it; returns the prompt CallMgr opens. */
	private MakeCallActivity dialFromRecords(String number) {
		RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
		for (char digit : number.toCharArray()) {
			// digit - '0' maps '7' to index 7 and so to R.id.button7. The number must hold digits
			// only, or the index falls outside KEYS.
			records.findViewById(KEYS[digit - '0']).performClick();
		}
		View digits = records.findViewById(R.id.digitsText);
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN on the digits field is enough to start the prompt; no ACTION_UP is
		// sent.
		digits.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Started from the Records screen, so its shadow holds the recorded intent.
		Intent ask = shadowOf(records).getNextStartedActivity();
		assertEquals(UCBroadcastConstants.ACTION_WEIBOCALL_MAKE_NETWORK_CALL, ask.getAction());
		return Robolectric.buildActivity(MakeCallActivity.class, ask).setup().get();
	}

	private static final int[] KEYS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

	private void network(NetworkInfo info) {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	private static String text(MakeCallActivity prompt, int id) {
		return ((TextView) prompt.findViewById(id)).getText().toString();
	}
}
