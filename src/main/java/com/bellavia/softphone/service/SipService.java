/*
 * Android service that owns the SIP engine, exposes ISipService through a local binder, listens
 * for make-call broadcasts and receives engine callbacks. onCallState tracks one current call and
 * builds a fresh CallInfo snapshot on every change. For a new call it also starts the ringtone and
 * the call screen, and it broadcasts each change. On disconnect, callEnded restores audio, writes
 * the call log and may offer an invite. numberNameMap and daemonRunning are static state shared
 * with the broadcast sender and CallMgr.
 */
package com.bellavia.softphone.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bellavia.softphone.constant.ConstantSoftphone;
import com.bellavia.softphone.models.CallInfo;
import com.bellavia.softphone.utils.CallLogHelper;
import com.bellavia.softphone.utils.Ringer;
import com.bellavia.softphone.utils.ULog;
import com.bellavia.uc.R;
import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.constant.UCBroadcastConstants;
import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.entity.ServerConfig;
import com.bellavia.uc.manager.CallMgr;

import java.util.HashMap;
import java.util.Map;

import sipstack.SipEngine;

/**
 * Runs the SIP stack in the app's process: registers the line, places and takes calls (one at a
 * time), reports each change by broadcast and writes every finished call to the call log.
 */
public class SipService extends Service implements SipEngine.Listener {
	private static final String THIS_FILE = "SipService";

	/**
	 * Set by CallMgr when it pauses the phone, cleared when it resumes. A call that was going on
	 * while the line was being dropped drops it when it ends.
	 */
	public static boolean daemonRunning = false;

	/** "sip:" + number → name of the one called, filled for each outgoing call. */
	public static Map<String, String> numberNameMap = new HashMap<String, String>();

	/** Version of the SIP stack, reported with the client start-up info. */
	public static String QPHONE_VERSION = SipEngine.VERSION;

	private UCManagerApp application;
	private SipEngine engine;
	private Handler handler;
	private Ringer ringer;
	private AudioManager audioManager;
	private BroadcastReceiver makeCallReceiver;
	/** Registrar host:port (the call manager's address); calls go to sip:number@domain. */
	private String domain;

	// The call in progress and what the engine does not know about it
	private CallInfo currentCall;
	/**
	 * Resolved once when the call is first seen and reused for every later snapshot of that call.
	 */
	private String currentName;
	/**
	 * Set by the binder's hangup for the tracked call and copied into each CallInfo as hangUp. It
	 * is reset when the next call starts.
	 */
	private boolean hangUpLocally;
	/**
	 * Wall-clock ms at the first CONFIRMED state, 0 before that. The zero check also makes the
	 * connect steps run only once per call.
	 */
	private long connectMillis;

	/**
	 * Binder methods run on the caller's thread; only registerAccount hands its work to the
	 * service's handler.
	 */
	private final ISipService.Stub binder = new ISipService.Stub() {

		@Override
		public void sipResume() {
			// The stack keeps running while paused; only the registration comes and goes.
			ULog.d(THIS_FILE, "sipResume");
		}

		@Override
		public void sipPause() {
			ULog.d(THIS_FILE, "sipPause");
		}

		@Override
		public void registerAccount(final String displayName, final String lineNumber,
				final String password) {
			// Called from CallMgr's worker thread
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Example: an address "host" and port 5060 give "host:5060". makeCall appends
					// domain, so registration must have run before any call is placed.
					domain = ServerConfig.getCallManagerAddr(application) + ":"
							+ ServerConfig.getCallManagerPort(application);
					engine.register(displayName, lineNumber, password, domain);
				}
			});
		}

		@Override
		public void multipleDeviceLogoutAccount() {
			// The line belongs to the other device now: end any call at once
			if (currentCall != null) {
				// Goes through the binder's own hangup so hangUpLocally is set for the call being
				// ended.
				hangup(currentCall.getCallId());
			}
			engine.unregister();
		}

		@Override
		public void removeAllAccounts() {
			// A call in progress keeps the line until it ends (see daemonRunning)
			if (currentCall == null) {
				// With a call in progress unregistration is deferred. callEnded unregisters once
				// the call ends, if daemonRunning is set.
				engine.unregister();
			}
		}

		@Override
		public void sendDtmf(int callId, int keyCode) {
			char digit;
			if (keyCode == KeyEvent.KEYCODE_STAR) {
				digit = '*';
			} else if (keyCode == KeyEvent.KEYCODE_POUND) {
				digit = '#';
			} else {
				// Maps KEYCODE_0..KEYCODE_9 by offset, e.g. KEYCODE_5 - KEYCODE_0 = 5 gives '5'.
				// Callers must pass only digit, STAR or POUND codes.
				digit = (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
			}
			engine.sendDtmf(callId, digit);
		}

		@Override
		public void answer(int callId) {
			engine.answer(callId);
		}

		@Override
		public void hangup(int callId) {
			// Marks a local hang-up only when the id matches the tracked call. The engine hangup
			// is sent either way.
			if (currentCall != null && currentCall.getCallId() == callId) {
				hangUpLocally = true;
			}
			engine.hangup(callId);
		}

		@Override
		public void setHold(int callId, boolean hold) {
			engine.setHold(callId, hold);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		application = (UCManagerApp) getApplication();
		handler = new Handler();
		ringer = new Ringer(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The engine starts with this service as its listener before the receiver or binder can
		// use it.
		engine = SipEngine.start(this);

		makeCallReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// number is "sip:" + line number
				String number = intent.getStringExtra("number");
				// The name is stored even when the call is refused below. onCallState later looks
				// it up by "sip:" + number for outgoing calls.
				numberNameMap.put(number, intent.getStringExtra("name"));
				// A tracked SIP call or a busy report from CallMgr refuses the new call, keeping
				// one call at a time.
				if (currentCall != null || application.getCallMgr().checkSipIsWorking()) {
					Toast.makeText(context, R.string.tip_only_one_call, Toast.LENGTH_SHORT).show();
					return;
				}
				// Example: "sip:1081000001" + "@" + "host:5060" gives the dialled URI.
				engine.makeCall(number + "@" + domain);
			}
		};
		registerReceiver(makeCallReceiver, new IntentFilter(
				UCBroadcastConstants.ACTION_WEIBOCALL_MAKE_SIP_CALL));

		ULog.d(THIS_FILE, "stack started");
		sendBroadcast(new Intent(UCBroadcastConstants.ACTION_WEIBOCALL_SIP_STACK_STARTED_STRING));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// The receiver is removed first so no new call can be placed while ringing and the engine
		// are being stopped.
		unregisterReceiver(makeCallReceiver);
		ringer.stopRing();
		engine.stop();
		super.onDestroy();
	}

	@Override
	public void onRegistrationState(boolean registered, int statusCode) {
		ULog.d(THIS_FILE, "registration " + registered + " (" + statusCode + ")");
		Intent intent = new Intent(UCBroadcastConstants.ACTION_WEIBOCALL_SIP_REGISTRATION_CHANGED);
		// Only the registered flag goes into the broadcast; statusCode is only logged.
		intent.putExtra("weiboCallIsRegister", registered);
		sendBroadcast(intent);
	}

	@Override
	public void onCallState(SipEngine.Call call) {
		ULog.d(THIS_FILE, "call " + call.id + " state " + call.state + " (" + call.lastStatusCode + ")");
		// Takes the text between the four-character "sip:" prefix and the first "@", e.g.
		// "sip:1081000001@host" gives "1081000001". remoteUri must have that shape.
		String number = call.remoteUri.substring(4, call.remoteUri.indexOf('@'));
		boolean isNew = currentCall == null;
		if (isNew) {
			// A disconnect for an untracked call, such as a turned-away second caller, is ignored
			// and starts no new call.
			if (call.state == SipEngine.STATE_DISCONNECTED) {
				return;
			}
			hangUpLocally = false;
			connectMillis = 0;
			// For an incoming call the name comes from the friend with that line number. For an
			// outgoing call it comes from the name the make-call receiver stored. If neither gives
			// a name, the number is used.
			currentName = call.incoming ? friendName(number) : numberNameMap.get("sip:" + number);
			if (TextUtils.isEmpty(currentName)) {
				currentName = number;
			}
		} else if (currentCall.getCallId() != call.id) {
			// One call at a time: a second caller is turned away
			if (call.state == SipEngine.STATE_INCOMING) {
				engine.hangup(call.id);
			}
			return;
		}

		// On first confirmation, ringing stops and audio switches to in-communication mode.
		if (call.state == SipEngine.STATE_CONFIRMED && connectMillis == 0) {
			connectMillis = System.currentTimeMillis();
			ringer.stopRing();
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
		// Rebuilt on every callback because CallInfo is immutable; earlier snapshots already sent
		// keep their old values.
		currentCall = new CallInfo(call.id, call.callId, call.getRemoteContact(), currentName,
				call.incoming, call.state, call.localHold, hangUpLocally, connectMillis);

		if (isNew) {
			// Runs once per call: sets the busy flag, shows the call notification, rings for
			// incoming calls and opens the call screen.
			CallMgr.haveCall = true;
			application.getNotificationMgr().showNotificationForCall(currentCall);
			if (call.incoming) {
				ringer.ring(call.getRemoteContact(), Settings.System.DEFAULT_RINGTONE_URI.toString());
			}
			Intent ui = new Intent(UCBroadcastConstants.ACTION_WEIBOCALL_SIP_CALL_UI);
			ui.putExtra("call_info", currentCall);
			ui.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
			startActivity(ui);
		}

		Intent changed = new Intent(UCBroadcastConstants.ACTION_WEIBOCALL_SIP_CALL_CHANGED);
		changed.putExtra("call_info", currentCall);
		// Sent for every state, including the final disconnected one, before callEnded clears
		// currentCall.
		sendBroadcast(changed);

		if (call.state == SipEngine.STATE_DISCONNECTED) {
			callEnded(number);
		}
	}

	private void callEnded(String number) {
		CallInfo call = currentCall;
		// Cleared first so that the next callback for any call is treated as a new call.
		currentCall = null;
		CallMgr.haveCall = false;
		ringer.stopRing();
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);
		audioManager.setSpeakerphoneOn(false);

		// connectMillis still belongs to the ended call, because it is reset only when the next
		// call starts.
		new InsertCallLogTask().execute(CallLogHelper.CalllogValuesForCall(this, call, connectMillis));
		// Puts the status entry back in place of the in-call one
		application.getNotificationMgr().showNotification();

		// A number with no line of the app behind it: HomeActivity offers to invite it
		if (!call.isIncoming() && !number.startsWith(ConstantSoftphone.LINENUMBER_PREFIX)
				&& application.getFriendMgr().getFirendByLineNumber(number) == null) {
			// An invite is offered only for outgoing calls to numbers without the line prefix that
			// belong to no friend's line.
			CallMgr.isDailEndToInvite = true;
			Intent invite = new Intent(UCBroadcastConstants.ACTION_BROADCAST_HOME_TO_INVITE);
			invite.putExtra("callNumber", number);
			sendBroadcast(invite);
		}

		if (daemonRunning) {
			// Carries out the unregistration that removeAllAccounts deferred while this call was
			// going on.
			engine.unregister();
		}
	}

	private String friendName(String lineNumber) {
		Friend friend = application.getFriendMgr().getFirendByLineNumber(lineNumber);
		return friend != null ? friend.getName() : null;
	}

	/** Off the main thread: a missed call is also reported to the server. */
	private class InsertCallLogTask extends AsyncTask<ContentValues, Object, Object> {
		@Override
		protected Object doInBackground(ContentValues... params) {
			// Runs on the AsyncTask background thread, off the main thread.
			application.getCalllogMgr().insertCallLog(params[0]);
			return null;
		}
	}
}
