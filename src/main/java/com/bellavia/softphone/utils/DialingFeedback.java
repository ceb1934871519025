package com.bellavia.softphone.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handler that manages feedback when user dials a number.
 */
public class DialingFeedback {
	// Volume relative to normal for tones
	private static final int TONE_RELATIVE_VOLUME = 80;
	// Tone length in ms
	private static final int TONE_LENGTH_MS = 100;
	// Haptic feedback length in ms
	private static final int HAPTIC_LENGTH_MS = 50;
	private ToneGenerator toneGenerator = null;
	/**
	 * Guards toneGenerator and toneTimer, which the caller thread and the Timer thread
	 * (StopTimerTask) both touch.
	 */
	private Object toneGeneratorLock = new Object();
	private Vibrator vibrator = null;
	private int toneStream;
	private int ringerMode;

	private boolean toneEnabled;
	private Activity context;
	private boolean inCall;

	/**
	 * Runs on the Timer thread once TONE_LENGTH_MS has passed, which is what makes each key tone
	 * 100 ms long.
	 */
	class StopTimerTask extends TimerTask {
		public void run() {
			synchronized (toneGeneratorLock) {
				if (toneGenerator != null) {
					toneGenerator.stopTone();
				}
			}
		}
	}

	private Timer toneTimer = null;

	private boolean dialPressTone = false;
	private boolean dialPressVibrate = false;

	private PreferencesWrapper prefsWrapper;

	/**
	 * Standard constructor
	 * 
	 * @param context
	 *            current context
	 * @param inCallFeedback
	 *            true if this is an incall feedback
	 * @param toneEnabled
	 *            true if key press feedback is enabled
	 */
	public DialingFeedback(Activity context, boolean inCallFeedback,
			boolean toneEnabled) {
		this.toneEnabled = toneEnabled;
		this.context = context;
		inCall = inCallFeedback;
		// Outside a call, tones use the music stream; during a call they use the voice-call
		// stream.
		toneStream = !inCall ? AudioManager.STREAM_MUSIC
				: AudioManager.STREAM_VOICE_CALL;
		prefsWrapper = new PreferencesWrapper(this.context);
		resume();
	}

	/**
	 * Once this runs the object cannot be reused: resume, pause or giveFeedback would synchronize
	 * on a null lock and throw NullPointerException.
	 */
	public void cleanDialingFeedback() {
		pause();
		toneGeneratorLock = null;
		prefsWrapper = null;
		vibrator = null;
		context = null;
	}

	/**
	 * Resume feedback service. Must be called by parent when ready.
	 */
	public void resume() {
		// Preferences are read again on every resume, so changes made while paused take effect
		// here.
		dialPressTone = prefsWrapper.getDialPressTone();
		dialPressVibrate = prefsWrapper.getDialPressVibrate();

		if (dialPressTone) {
			synchronized (toneGeneratorLock) {
				if (toneTimer == null) {
					toneTimer = new Timer();
				}
				if (toneGenerator == null) {
					// ToneGenerator can throw when the audio system refuses it; feedback then
					// continues without tones.
					try {
						toneGenerator = new ToneGenerator(toneStream,
								TONE_RELATIVE_VOLUME);
						if (!inCall) {
							// Outside a call, the volume keys now adjust the stream the tones play
							// on.
							context.setVolumeControlStream(toneStream);
						}
					} catch (RuntimeException e) {
						toneGenerator = null;
					}
				}
			}
		} else {
			toneTimer = null;
			toneGenerator = null;
		}

		if (dialPressVibrate) {
			if (vibrator == null) {
				vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
			}
		} else {
			vibrator = null;
		}

		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The ringer mode is sampled only here; later changes are not seen until the next resume.
		ringerMode = am.getRingerMode();
	}

	/**
	 * Pause feedback service. To be called by parent when ready.
	 */
	public void pause() {
		synchronized (toneGeneratorLock) {
			if (toneGenerator != null) {
				toneGenerator.release();
				toneGenerator = null;
			}
			if (toneTimer != null) {
				toneTimer.cancel();
				toneTimer.purge();
				toneTimer = null;
			}
		}
	}

	/**
	 * Enable or disable feedback from manager
	 * 
	 * @param enabled
	 *            true if feedback is enabled
	 */
	public void setToneEnabled(boolean enabled) {
		toneEnabled = enabled;
	}

	/**
	 * Play feedback for key press
	 * 
	 * @param tone
	 *            the ToneGenerator tone of the pressed key
	 */
	public void giveFeedback(int tone) {
		if (toneEnabled) {
			// Vibrate mode only vibrates, silent mode gives nothing, and normal mode gives both
			// vibration and a tone.
			switch (ringerMode) {
			case AudioManager.RINGER_MODE_VIBRATE:
				// Vibrate mode.
				if (dialPressVibrate) {
					vibrator.vibrate(HAPTIC_LENGTH_MS);
				}
				break;
			case AudioManager.RINGER_MODE_SILENT:
				// Totally silent, do nothing on key press
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				// Normal mode.
				if (dialPressVibrate) {
					vibrator.vibrate(HAPTIC_LENGTH_MS);
				}
				if (dialPressTone) {
					synchronized (toneGeneratorLock) {
						if (toneGenerator == null) {
							// Leaves the switch, skipping the tone when no generator could be
							// created.
							break;
						}
						toneGenerator.startTone(tone);
						toneTimer.schedule(new StopTimerTask(),
								TONE_LENGTH_MS);
					}
				}
				break;
			}
		}
	}

	/**
	 * Ignores toneEnabled; only the vibrate preference and a non-silent ringer mode matter.
	 */
	public void hapticFeedback() {
		if (dialPressVibrate && ringerMode != AudioManager.RINGER_MODE_SILENT) {
			vibrator.vibrate(HAPTIC_LENGTH_MS);
		}
	}
}
