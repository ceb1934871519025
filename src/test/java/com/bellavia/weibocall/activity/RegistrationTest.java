/*
 * Drives the phone-number registration screens under Robolectric against the local StubServer that
 * TestSupport points the app at. The first test walks the country picker, number entry, a refused
 * and then an accepted SMS code, and checks that the account the server created ends up in the
 * app's shared preferences. The second feeds bad entries to the next button and checks that each
 * is stopped by a toast or dialog before any code request reaches the server. The third checks
 * that a country with no calling code still gets through. toastFor and dialogText read back what a
 * click produced.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;
import com.bellavia.weibocall.service.WeiboCallMainService;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/** J1: pick China, enter the number, type the SMS code (a wrong one first) and land on Home. */
	@Test
	public void registersAPhoneNumberWithTheSmsCode() {
		// Points the app at the server before any activity is built, so the screens below send
		// their requests there.
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String phone = "13700060001";
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();

		ListView country = first.findViewById(R.id.country_list_view);
		// Tapping row 0 of the country list opens the picker, which is then read back as the
		// latest AlertDialog.
		country.performItemClick(null, 0, 0);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The picker rows are taken to follow Locale.getISOCountries() order, so the index of "CN"
		// there is the row to tap. If the order differed, another country would be picked and the
		// " +86" check below would fail.
		int china = Arrays.asList(java.util.Locale.getISOCountries()).indexOf("CN");
		picker.getListView().performItemClick(null, china, china);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the queued main-looper work so the adapter holds the new country before its title
		// is read.
		TestSupport.idleFor(0);
		assertTrue(((Map<?, ?>) country.getAdapter().getItem(0)).get("title").toString().endsWith(" +86"));

		((EditText) first.findViewById(R.id.phoneNumText)).setText(phone);
		first.findViewById(R.id.next_btn).performClick();
		// The code request goes over HTTP, so the test polls until an activity has been started
		// instead of checking right after the click.
		TestSupport.waitFor("the code screen", () -> shadowOf(first).peekNextStartedActivity() != null);
		// peek left the intent in place; getNextStartedActivity now takes it, so later peeks on
		// this shadow see nothing.
		Intent toSecond = shadowOf(first).getNextStartedActivity();
		assertEquals(SecondActivity.class.getName(), toSecond.getComponent().getClassName());
		assertTrue(first.isFinishing());
		// This is the code the server issued for this number. It is used for both the wrong and
		// the right attempt below.
		String code = TestSupport.smsCode(phone);

		// Built from the very intent the first screen started, so its extras, including the number
		// shown on screen, carry over.
		SecondActivity second = Robolectric.buildActivity(SecondActivity.class, toSecond).setup().get();
		assertTrue(TestSupport.visibleTexts(second.getWindow().getDecorView()).contains(phone));
		EditText codeText = second.findViewById(R.id.second_authCodeText);
		// Derives a wrong code that always differs from the real one and stays four digits. For
		// example, "0042" gives (42+1)%10000 = 43, printed "0043", and "9999" wraps to "0000".
		codeText.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		second.findViewById(R.id.second_complete_btn).performClick();
		TestSupport.waitFor("the wrong-code toast",
				() -> app.getString(R.string.auth_code_error_msg).equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code starts nothing and stores no qzId; the empty default stands for an unset
		// key.
		assertNull(shadowOf(second).peekNextStartedActivity());
		assertEquals("", app.getAccountMgr().getDefaultSharedPreferences().getString("qzId", ""));

		codeText.setText(code);
		second.findViewById(R.id.second_complete_btn).performClick();
		// After the right code, Home is started, this screen finishes, and the main service is
		// started on the application.
		TestSupport.waitFor("Home", () -> shadowOf(second).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertTrue(second.isFinishing());
		assertEquals(WeiboCallMainService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		SharedPreferences prefs = app.getAccountMgr().getDefaultSharedPreferences();
		// The array's positions, as the asserts below use them: 0 qzId, 1 check token, 2 line
		// number, 3 line password, 4 phone.
		String[] account = server.account(prefs.getString("qzId", ""));
		assertEquals(phone, account[4]);
		assertEquals(account[1], prefs.getString("qzCheckToken", ""));
		assertEquals(account[2], prefs.getString("qzLineNumber", ""));
		assertEquals(account[3], prefs.getString("qzLinePassword", ""));
		assertEquals(phone, prefs.getString("qzRegisterPhoneNumber", ""));
		assertEquals(account[0], app.getAccountMgr().getQzId());
		// Only the presence of qzAddrUid is checked, not its value.
		assertFalse(prefs.getString("qzAddrUid", "").isEmpty());
	}

	/** next_btn's local checks: each bad entry is refused on the spot and no code is requested. */
	@Test
	public void nextButtonRefusesBadNumbersLocally() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		// Baseline count of code requests made before this test's clicks; the last line compares
		// against it rather than against zero.
		int requests = TestSupport.server().calls("/api2/register/get_code_mobile").size();
		// The countryCode extra preselects China without going through the picker.
		Intent intent = new Intent(app, FirstActivity.class).putExtra("countryCode", "CN");
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
		EditText number = first.findViewById(R.id.phoneNumText);

		// Each toastFor call clears earlier toasts and taps once. The cases are: empty, a
		// non-digit, a leading zero, then 10 and 12 digits, which fail the length rule that 11
		// digits passed in the first test.
		assertEquals(app.getString(R.string.phone_number_empty_msg), toastFor(first, ""));
		assertEquals(app.getString(R.string.phone_number_error_msg), toastFor(first, "1370006a001"));
		assertEquals(app.getString(R.string.not_start_zero_phone_number), toastFor(first, "03700060001"));
		assertEquals(app.getString(R.string.not_meet_phone_number_roles), toastFor(first, "1370006000"));
		assertEquals(app.getString(R.string.not_meet_phone_number_roles), toastFor(first, "137000600011"));

		// Thirteen digits starting with China's 86 is refused with a dialog about the country
		// code, not with a toast.
		number.setText("8613700060001");
		first.findViewById(R.id.next_btn).performClick();
		assertEquals(app.getString(R.string.phone_number_cotain_countrycode_msg), dialogText());

		// Offline: the dialog's "set" button opens the wireless settings.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the next tap shows the offline dialog instead of requesting a
		// code.
		shadowOf(cm).setActiveNetworkInfo(null);
		number.setText("13700060009");
		first.findViewById(R.id.next_btn).performClick();
		assertEquals(app.getString(R.string.network_disconnect_dialog_msg), dialogText());
		// checkbtn_ok is the dialog's "set" button; the idle lets the settings intent it starts be
		// recorded.
		ShadowDialog.getLatestDialog().findViewById(R.id.checkbtn_ok).performClick();
		TestSupport.idleFor(0);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(first).getNextStartedActivity().getAction());

		// An unchanged count shows that no refused entry and no offline attempt reached the
		// server.
		assertEquals(requests, TestSupport.server().calls("/api2/register/get_code_mobile").size());
	}

	/** A country missing from phonecodes.xml has no calling code: its numbers are not refused as holding one. */
	@Test
	public void countryWithoutCallingCodeGetsTheSmsCode() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		Intent intent = new Intent(app, FirstActivity.class).putExtra("countryCode", "AD");
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
		((EditText) first.findViewById(R.id.phoneNumText)).setText("376123456");
		first.findViewById(R.id.next_btn).performClick();
		TestSupport.waitFor("the code screen", () -> shadowOf(first).peekNextStartedActivity() != null);
		assertEquals(SecondActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// Reads the code the server issued for this number. The returned value is not needed here.
		TestSupport.smsCode("376123456");
	}

	/**
	 * Resets the toast record before the tap, so a null result means this entry raised no toast,
	 * not a leftover from the previous one.
	 */
	private static String toastFor(FirstActivity first, String entry) {
		ShadowToast.reset();
		((EditText) first.findViewById(R.id.phoneNumText)).setText(entry);
		first.findViewById(R.id.next_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Fails the test unless the latest dialog is showing, then returns the text of its content_tv
	 * view, where these dialogs put their message.
	 */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString();
	}
}
