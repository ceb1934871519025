/*
 * Computes the UUID once, in the first constructor call, and saves it, so later instances and
 * later runs read the saved string back.
 */
package com.bellavia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * A per-device UUID, kept in preferences: derived from ANDROID_ID, or random where that is
 * missing or the well-known value shared by many devices.
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";

	private UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id != null) {
			uuid = UUID.fromString(id);
			return;
		}
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			// ANDROID_ID is hashed into a name-based UUID, so the same id always gives the same
			// UUID; the listed constant or a missing id takes the random path.
			if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
			} else {
				uuid = UUID.randomUUID();
			}
		} catch (java.io.UnsupportedEncodingException e) {
			uuid = UUID.randomUUID();
		}
		// commit writes synchronously, before the constructor returns.
		prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
