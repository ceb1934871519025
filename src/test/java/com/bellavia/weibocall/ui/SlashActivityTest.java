/*
 * Checks a new user's first start. The splash saves a user agent and loads the phone codes in the
 * background, stays open until its delay passes, then opens the registration screen and finishes.
 * That screen shows the country list and a phone number field.
 */
package com.bellavia.weibocall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.activity.FirstActivity;
import com.bellavia.weibocall.application.WeiboCallApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlashActivityTest {
	/** S1: a new user starts the app and lands on the registration screen. */
	@Test
	public void newUserLandsOnFirstActivity() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		SlashActivity splash = Robolectric.buildActivity(SlashActivity.class).setup().get();
		TestSupport.waitFor("the user agent saved",
				() -> !app.getAccountMgr().getDefaultSharedPreferences().getString("userAgentString", "").isEmpty());
		// The phone code table is static, so one known entry shows the codes have been loaded.
		TestSupport.waitFor("the phone codes loaded", () -> "86".equals(FirstActivity.phoneCodeMap.get("CN")));
		// The splash is still open before its delay has passed.
		assertFalse(splash.isFinishing());

		TestSupport.idleFor(1500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		FirstActivity first = Robolectric.buildActivity(FirstActivity.class, next).setup().get();
		assertNotNull(first.findViewById(R.id.country_list_view));
		assertTrue(first.findViewById(R.id.phoneNumText) instanceof EditText);
	}
}
