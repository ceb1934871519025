package com.bellavia.softphone.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.bellavia.softphone.models.CallerInfo;

/**
 * Rings and vibrates for incoming calls on background threads. ring and stopRing synchronize on
 * this instance.
 */
public class Ringer {

	private static final String THIS_FILE = "Ringer";

	Context context;
	Ringtone ringtone = null;

	Vibrator vibrator;
	VibratorThread vibratorThread;
	RingerThread ringerThread;

	Uri customRingtoneUri;

	private static final int VIBRATE_LENGTH = 1000;
	private static final int PAUSE_LENGTH = 1000;

	public Ringer(Context context) {
		this.context = context;
		this.vibrator = (Vibrator) this.context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void ring(String remoteContact, String defaultRingtone) {
		ULog.d(THIS_FILE, "==> ring() called...");
		synchronized (this) {
			AudioManager audioManager = ((AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE));

			int ringerMode = audioManager.getRingerMode();
			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {// 如果是静音模式的话
				ULog.d(THIS_FILE,
						"skipping ring and vibrate because profile is Silent");
				return;
			}

			int vibrateSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int callState = tm.getCallState();

			ULog.d(THIS_FILE, "vibrateSetting=" + vibrateSetting + " ringerMode=" + ringerMode
					+ " callState=" + callState);
			/**
			 * 如果GMS Call正在建立过程中，禁止震动和铃声
			 */
			if (callState == TelephonyManager.CALL_STATE_RINGING) {
				ULog.d(THIS_FILE, "GSM call is run,but not offhook");
				return;
			}

			// The null check stops a repeated ring() from starting a second vibrator thread.
			// Vibration also starts when a GSM call is off hook.
			if (vibratorThread == null
					&& (vibrateSetting == AudioManager.VIBRATE_SETTING_ON
					|| ringerMode == AudioManager.RINGER_MODE_VIBRATE || callState == TelephonyManager.CALL_STATE_OFFHOOK)) {
				vibratorThread = new VibratorThread();
				ULog.d(THIS_FILE,
						"Starting vibrator...");
				vibratorThread.start();
			}

			// Vibrate profile: vibrate only, no ringtone
			if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
				ULog.d(THIS_FILE, "skipping ring because profile is Vibrate");
				return;
			}

			int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

			// At zero ring volume the ringtone is skipped, but any vibration started above keeps
			// going.
			if (ringVolume == 0) {
				ULog.d(THIS_FILE, "skipping ring because volume is zero");
				return;
			}

			Ringtone oldRingtone = ringtone;
			ringtone = getRingtone(remoteContact, defaultRingtone);
			// A running ringer thread plays the new ringtone next, so the old one is stopped.
			if (ringerThread != null && oldRingtone != null) {
				oldRingtone.stop();
			}

			if (ringtone == null) {
				ULog.d(THIS_FILE, "No ringtone available - do not ring");
				return;
			} else {
				ULog.d(THIS_FILE, "Starting ring with " + ringtone.getTitle(context));
			}

			// Only one ringer thread runs; a repeated call just replaces the ringtone it plays.
			if (ringerThread == null) {
				ringerThread = new RingerThread();
				ULog.d(THIS_FILE, "Starting ringer...");
				ringerThread.start();
			}
		}// synchronized

	}

	public boolean isRinging() {
		// Stays true until stopRing, because both threads loop until they are interrupted.
		return ringerThread != null || vibratorThread != null;
	}

	public void stopRing() {
		synchronized (this) {
			ULog.d(THIS_FILE, "==> stopRing() called...");

			// Each join waits at most 250 ms, so stopRing blocks for about 500 ms at most. The
			// fields are cleared even if a thread has not ended yet.
			if (vibratorThread != null) {
				vibratorThread.interrupt();
				try {
					vibratorThread.join(250);
				} catch (InterruptedException e) {
				}
				vibratorThread = null;
			}

			if (ringerThread != null) {
				ringerThread.interrupt();
				try {
					ringerThread.join(250);
				} catch (InterruptedException e) {
				}
				ringerThread = null;
			}
		}
	}

	private class VibratorThread extends Thread {

		@Override
		public void run() {
			try {
				while (true) {
					vibrator.vibrate(VIBRATE_LENGTH);
					// Each cycle is a 1000 ms pulse inside a 2000 ms sleep, which leaves a 1000 ms
					// pause.
					Thread.sleep(VIBRATE_LENGTH + PAUSE_LENGTH);
				}
			} catch (InterruptedException e) {
				ULog.d(THIS_FILE, "Vibrator thread interrupt");
			} finally {
				// Stops a pulse that is still running at the moment of the interrupt.
				vibrator.cancel();
			}
			ULog.d(THIS_FILE, "Vibrator thread exiting");
		}
	}

	private class RingerThread extends Thread {

		@Override
		public void run() {
			try {
				while (true) {
					ringtone.play();
					// Polls every 100 ms and restarts the ringtone when it ends, so it loops until
					// interrupted.
					while (ringtone.isPlaying()) {
						Thread.sleep(100);
					}
				}
			} catch (InterruptedException e) {
				ULog.d(THIS_FILE, "Ringer thread interrupt");
			} finally {
				ringtone.stop();
			}
			ULog.d(THIS_FILE, "Ringer thread exiting");
		}
	}

	/**
	 * Gets the Ringtone object to be used for an incoming call from a
	 * particular caller.
	 * 
	 * @param remoteContact
	 *            SIP uri of the caller (its contact may have a custom ringtone)
	 * @param defaultRingtoneUriStr
	 *            uri of the ringtone to use when the contact has none
	 * @return The Ringtone object to use, or null if none is available.
	 */
	private Ringtone getRingtone(String remoteContact, String defaultRingtoneUriStr) {
		// Use the contact's own ringtone if it has one, else the default.

		Uri defaultRingtoneUri = Uri.parse(defaultRingtoneUriStr);
		CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(context, remoteContact);
		Uri ringtoneUri = defaultRingtoneUri;
		// A contact ringtone is used only when the contact exists and has one set.
		if (callerInfo != null && callerInfo.contactExists) {
			if (callerInfo.contactRingtoneUri != null) {
				ULog.d(THIS_FILE,
						"Found ringtone for " + callerInfo.name);
				ringtoneUri = callerInfo.contactRingtoneUri;
			}
		}

		// May return null; ring() then skips ringing.
		return RingtoneManager.getRingtone(context, ringtoneUri);
	}
}
