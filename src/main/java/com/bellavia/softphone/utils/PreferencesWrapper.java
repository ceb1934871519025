/*
 * Reads the dial-pad feedback switches from the app's default shared preferences. Each getter
 * reads the stored value on every call, so a changed setting applies without a new wrapper.
 */
package com.bellavia.softphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Dial pad feedback settings, read from the app's default preferences. */
public class PreferencesWrapper {
	private SharedPreferences prefs;

	public PreferencesWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** The dial tone setting of the basic settings screen (QzAccountMgr's qzIsBaseDialTone). */
	public boolean getDialPressTone() {
		// Defaults to true, so key tones are on until the setting is stored.
		return prefs.getBoolean("qzIsBaseDialTone", true);
	}

	/** Vibrate on key press; off unless set. */
	public boolean getDialPressVibrate() {
		return prefs.getBoolean("dial_press_vibrate", false);
	}
}
