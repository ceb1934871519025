/*
 * UI tests of the About screen against the stub server. Each test opens About the way a user
 * would, through the third row of MoreSetActivity's list, and taps controls with performClick.
 * check() taps the update button and confirms that a progress dialog is showing. It then waits
 * until a SystemAlertDialog has replaced that dialog and returns the alert for the assertions.
 * Tests that change the version the server advertises restore it in finally, because later tests
 * share the server.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;
import com.bellavia.weibocall.widgets.SystemAlertDialog;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutWeiboCallActivityTest {

	/** T3: About's update button finds a newer version; the dialog's button opens its install package. */
	@Test
	public void newerVersionOffersTheInstallPackage() {
		TestSupport.pointAppAtServer();
		// Version code 231 is above the baseline 230 restored in finally, so the app is offered an
		// update.
		TestSupport.server().setAppVersion(231, "2.1.21", "Faster calls");
		try {
			AboutWeiboCallActivity about = openAbout();
			assertEquals("Version 2.1.20", ((TextView) about.findViewById(R.id.about_version_bellavia)).getText().toString());
			Dialog alert = check(about);
			// The dialog shows the new version name, then the description as a numbered line.
			assertEquals("New version: 2.1.21\n1.Faster calls\n", text(alert, R.id.content_tv));
			alert.findViewById(R.id.checkbtn_ok).performClick();
			// A zero-length idle runs the work posted by the click, so the view intent has been
			// started.
			TestSupport.idleFor(0);
			Intent view = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// The install link is the stub server's APK path for the app_uid the app sent.
			assertEquals("http://127.0.0.1:" + TestSupport.server().httpPort() + "/stub/com.bellavia.weibocall.apk",
					view.getDataString());
			List<Map<String, String>> asked = TestSupport.server().calls("/register/get_app_version");
			// The newest version query carried the app's package file name as app_uid.
			assertEquals("com.bellavia.weibocall.apk", asked.get(asked.size() - 1).get("app_uid"));
		} finally {
			TestSupport.server().setAppVersion(230, "2.1.20", "");
		}
	}

	/** The same version says the app is current; a reply without a version says the check failed. */
	@Test
	public void sameVersionOrNoVersionIsSaid() {
		TestSupport.pointAppAtServer();
		// With the baseline version the server matches the app, so the alert only says the app is
		// current and hides the OK button.
		AboutWeiboCallActivity about = openAbout();
		Dialog alert = check(about);
		assertEquals(about.getString(R.string.about_check), text(alert, R.id.content_tv));
		assertEquals(View.GONE, alert.findViewById(R.id.checkbtn_ok).getVisibility());
		alert.dismiss();

		// The same code but an empty name counts as a reply without a version.
		TestSupport.server().setAppVersion(231, "", "");
		try {
			alert = check(about);
			assertEquals(about.getString(R.string.about_check_error), text(alert, R.id.content_tv));
		} finally {
			TestSupport.server().setAppVersion(230, "2.1.20", "");
		}
	}

	/** T4: the privacy link opens the privacy page; without a network it only says so. */
	@Test
	public void privacyLinkOpensThePage() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		// Number of version queries before the test; the offline taps must add none.
		int asked = TestSupport.server().calls("/register/get_app_version").size();
		AboutWeiboCallActivity about = openAbout();
		about.findViewById(R.id.web_link_agreement).performClick();
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/privacypolicy_m.html"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the link and the update button each only show a toast, two in
		// all, and start nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		about.findViewById(R.id.web_link_agreement).performClick();
		about.findViewById(R.id.btn_load_app).performClick();
		assertNull(shadowOf(about).getNextStartedActivity());
		assertEquals(about.getString(R.string.network_disconnect_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(asked, TestSupport.server().calls("/register/get_app_version").size());
	}

	private static AboutWeiboCallActivity openAbout() {
		MoreSetActivity more = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
		ListView list = more.findViewById(R.id.moreset_otherSetList);
		// Row 2 must be the About row, identified by its tag, before it is clicked.
		assertEquals(more.getString(R.string.about_us), list.getChildAt(2).getTag());
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(AboutWeiboCallActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(AboutWeiboCallActivity.class, next).setup().get();
	}

	/** Taps the update button and waits for the answer's dialog (the progress dialog closes first). */
	private static Dialog check(AboutWeiboCallActivity about) {
		// Reset so that the latest dialog is the one this tap opens, not one left from an earlier
		// check.
		ShadowDialog.reset();
		about.findViewById(R.id.btn_load_app).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Polls until the newest dialog is the alert; by then the progress dialog must have
		// closed.
		TestSupport.waitFor("the answer", () -> ShadowDialog.getLatestDialog() instanceof SystemAlertDialog);
		assertFalse(progress.isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
