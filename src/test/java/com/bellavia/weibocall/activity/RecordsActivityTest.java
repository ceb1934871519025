package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavia.softphone.ui.InCallActivity;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sipstack.SipEngine;

@RunWith(RobolectricTestRunner.class)
public class RecordsActivityTest {

	/** C1: a number typed on the dial pad is called; the call screen follows it and a record appears. */
	@Test
	public void dialTypedNumber() {
		WeiboCallApp app = signedInWithSip("13922000001");
		RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
		EditText digits = records.findViewById(R.id.digitsText);
		for (int id : new int[] { R.id.button1, R.id.button3, R.id.button9 }) {
			records.findViewById(id).performClick();
		}
		records.findViewById(R.id.button0).performLongClick();
		assertEquals("139+", digits.getText().toString());
		records.findViewById(R.id.deleteButton).performClick();
		for (int id : new int[] { R.id.button2, R.id.button2, R.id.button0, R.id.button0, R.id.button0,
				R.id.button7, R.id.button7, R.id.button7 }) {
			records.findViewById(id).performClick();
		}
		assertEquals("13922000777", digits.getText().toString());

		tap(digits);
		System.out.println("registered " + app.getCallMgr().getIsSoftPhoneRegister() + " " + SipEngine.isRegistered());
		TestSupport.waitFor("the call screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent ui = shadowOf(app).getNextStartedActivity();
		InCallActivity call = Robolectric.buildActivity(InCallActivity.class, ui).setup().get();
		TextView state = call.findViewById(R.id.elapsedTime);
		System.out.println("state " + state.getText());
		TestSupport.idleFor(1000);
		System.out.println("state " + state.getText() + " " + TestSupport.visibleTexts(call.getWindow().getDecorView()));
		call.findViewById(R.id.clearCallButton).performClick();
		TestSupport.waitFor("the call screen closed", call::isFinishing);

		ListView log = records.findViewById(R.id.calllog_list);
		TestSupport.waitFor("the record", () -> log.getAdapter().getCount() == 1);
		System.out.println(TestSupport.visibleTexts(records.getWindow().getDecorView()));
	}

	private static WeiboCallApp signedInWithSip(String phone) {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		TestSupport.signIn(phone);
		TestSupport.startMainService();
		TestSupport.waitFor("SIP registered", () -> app.getCallMgr().getIsSoftPhoneRegister());
		return app;
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		view.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
		view.dispatchTouchEvent(up);
	}
}
