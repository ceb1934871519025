/*
 * Robolectric shadow for SmsManager that still runs the stock shadow's send, then appends each
 * message to a static list, so tests can read every text sent, in order.
 */
package com.bellavia.weibocall;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Keeps every text SmsManager is asked to send ("number TAB text" per line); Robolectric keeps only the last.
 * Set for every test in robolectric.properties, since SmsManager's default instance outlives a test.
 */
@Implements(SmsManager.class)
public class SmsRecorder extends ShadowSmsManager {
	/**
	 * Static and never cleared here, so texts sent in earlier tests stay in the list.
	 */
	public static final List<String> sent = new ArrayList<String>();

	@Implementation
	@Override
	protected void sendTextMessage(String destination, String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		super.sendTextMessage(destination, scAddress, text, sentIntent, deliveryIntent);
		// Each entry already ends in a newline, so sentText joins the entries with no separator.
		sent.add(destination + "\t" + text + "\n");
	}

	public static String sentText() {
		return String.join("", sent);
	}
}
