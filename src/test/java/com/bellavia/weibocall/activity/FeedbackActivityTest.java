/*
 * Drives the feedback screen against the stub server. One test sends a message and checks the
 * request the server recorded. The other checks the character counter, how text past the limit is
 * cut, that empty text is not sent, and the toast for a refused send. Both tests sign in first
 * through signedIn and read the body field and counter through the small helpers at the end.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	/** T6: the user writes feedback and sends it; the screen closes and a toast thanks them. */
	@Test
	public void feedbackIsSent() {
		WeiboCallApp app = signedIn("13800001206");
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		body(screen).setText("Calls sound great");
		// "Calls sound great" is 17 narrow characters, so the counter reads 17/500.
		assertEquals("17/500", count(screen));
		screen.findViewById(R.id.feed_back_send_button).performClick();
		// The screen is already finishing right after the click, before the server replies; the
		// toast comes later, so it is waited for.
		assertTrue(screen.isFinishing());
		TestSupport.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.feed_send_ok), ShadowToast.getTextOfLatestToast());
		// The stub records each call to this path with its form fields, and the last one is this
		// send.
		List<Map<String, String>> sent = TestSupport.server().calls("/api/care/feed_back");
		Map<String, String> last = sent.get(sent.size() - 1);
		assertEquals("Calls sound great", last.get("feed_back_msg"));
		assertEquals(app.getAccountMgr().getQzId(), last.get("qz_id"));
		assertEquals("addr", last.get("weibo_type"));
	}

	/** Wide characters count two towards the 500; text past the limit is cut; empty text is not sent; a refused send says so. */
	@Test
	public void limitEmptyAndFailure() {
		WeiboCallApp app = signedIn("13800001207");
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Each wide character counts 2, so 250 of them make 250 × 2 = 500, exactly the limit.
		body(screen).setText("\u597d".repeat(250));
		assertEquals("500/500", count(screen));
		// One more would make 502, so it is cut and the length stays 250.
		body(screen).append("\u597d");
		assertEquals(250, body(screen).length());
		assertEquals("500/500", count(screen));
		// 499 + 2 = 501 is over the limit, so the wide character at the end is dropped and 499
		// narrow ones remain.
		body(screen).setText("a".repeat(499) + "\u597d");
		assertEquals(499, body(screen).length());
		assertEquals("499/500", count(screen));

		// Counted before the empty send, so the final sent + 1 shows that only the refused send
		// reached the server.
		int sent = TestSupport.server().calls("/api/care/feed_back").size();
		body(screen).setText("");
		screen.findViewById(R.id.feed_back_send_button).performClick();
		assertFalse(screen.isFinishing());

		// With a token the server won't accept, the request still arrives but fails.
		app.getAccountMgr().setQzCheckToken("stale");
		body(screen).setText("hello");
		screen.findViewById(R.id.feed_back_send_button).performClick();
		TestSupport.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.feed_send_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(sent + 1, TestSupport.server().calls("/api/care/feed_back").size());
	}

	private static WeiboCallApp signedIn(String phone) {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		String qzId = TestSupport.signIn(phone);
		TestSupport.startMainService();
		// Waits until the stub server sees the account online, so the main service has logged in
		// before the screen is built.
		TestSupport.waitFor("online", () -> TestSupport.server().isOnline(qzId));
		return app;
	}

	private static EditText body(FeedbackActivity screen) {
		return screen.findViewById(R.id.feed_back_body);
	}

	private static String count(FeedbackActivity screen) {
		return ((TextView) screen.findViewById(R.id.feed_back_num)).getText().toString();
	}
}
