/*
 * Call screen that shows one call's state and routes its buttons to the SIP service. It registers
 * itself with CallMgr as the listener, so later snapshots arrive through updateCallInfoUI.
 * showCall chooses between the intent's snapshot and CallMgr's copy. The visible controls depend
 * on whether the call is ringing and on dpadShown. Key pad presses play feedback, echo the digit
 * and send DTMF through CallMgr.
 */
package com.bellavia.softphone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bellavia.softphone.models.CallInfo;
import com.bellavia.softphone.service.ISipService;
import com.bellavia.softphone.utils.DialingFeedback;
import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.listener.CallInfoListener;
import com.bellavia.ucphone.widgets.Dialpad;
import com.bellavia.util.FileUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.activity.HomeActivity;

/**
 * The call screen, opened by ACTION_WEIBOCALL_SIP_CALL_UI with the call as "call_info" (or
 * without it: then the call CallMgr last heard of). It closes when the call ends.
 */
public class InCallActivity extends Activity implements CallInfoListener, View.OnClickListener,
		Dialpad.OnDialKeyListener {

	/** Set when the user leaves the call to browse contacts, so HomeActivity does not bounce back. */
	public static boolean isResumeContact = false;

	// Texts of CallInfo's states, in state order
	private static final int[] STATE_TEXTS = { R.string.call_state_null,
			R.string.call_state_calling, R.string.call_state_incoming, R.string.call_state_early,
			R.string.call_state_connecting, R.string.call_state_confirmed,
			R.string.call_state_disconnected };

	private UCManagerApp application;
	private AudioManager audioManager;
	private DialingFeedback dialFeedback;
	/**
	 * The call this screen follows, null until the first update. Once set, updates for other call
	 * ids are ignored.
	 */
	private CallInfo callInfo;
	/**
	 * Toggled by the show and hide key pad buttons; it chooses between the button panel and the
	 * key pad.
	 */
	private boolean dpadShown = false;

	private TextView title;
	private Chronometer elapsedTime;
	private View takeControls;
	private View callControls;
	private View dpadControls;
	private View buttonsContainer;
	private View padContainer;
	private CompoundButton muteButton;
	private CompoundButton holdButton;
	private CompoundButton speakerButton;
	private EditText dpadDigits;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An incoming call shows over the lock screen and wakes the screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.softphone_in_call_main);
		application = (UCManagerApp) getApplication();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		dialFeedback = new DialingFeedback(this, true, application.getAccountMgr().getQzIsBaseDialTone());

		title = (TextView) findViewById(R.id.title);
		elapsedTime = (Chronometer) findViewById(R.id.elapsedTime);
		takeControls = findViewById(R.id.bottom_mackcall_controls);
		callControls = findViewById(R.id.bottom_call_controls);
		dpadControls = findViewById(R.id.bottom_showdpad_controls);
		buttonsContainer = findViewById(R.id.bottomButtonsContainer);
		padContainer = findViewById(R.id.bottomPadContainer);
		muteButton = (CompoundButton) findViewById(R.id.muteButton);
		holdButton = (CompoundButton) findViewById(R.id.holdButton);
		speakerButton = (CompoundButton) findViewById(R.id.speakerButton);
		int[] buttons = { R.id.takeCallButton, R.id.declineCallButton, R.id.clearCallButton,
				R.id.clearCall_SButton, R.id.hideDpadButton, R.id.muteButton, R.id.holdButton,
				R.id.speakerButton, R.id.contactButton, R.id.dpadButton };
		// Every listed button goes through onClick, which tells them apart by view id.
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		Dialpad dialpad = (Dialpad) findViewById(R.id.incallDpad);
		dialpad.setOnDialKeyListener(this);
		dpadDigits = (EditText) dialpad.findViewById(R.id.digitsText);

		// Set before showCall so that no update from CallMgr is missed; it is cleared again in
		// onDestroy.
		application.getCallMgr().setListener(this);
		showCall(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent from now on.
		setIntent(intent);
		showCall(intent);
	}

	/** CallMgr's copy of the same call is the newer one. */
	private void showCall(Intent intent) {
		CallInfo call = (CallInfo) intent.getSerializableExtra("call_info");
		CallInfo latest = application.getCallMgr().getCallInfo();
		// Example: the intent carries call 3 in state 2 while CallMgr holds call 3 in state 5, so
		// state 5 is shown. Without an extra, CallMgr's call is used.
		if (call == null || (latest != null && latest.getCallId() == call.getCallId())) {
			call = latest;
		}
		if (call == null || call.getCallState() == CallInfo.STATE_DISCONNECTED) {
			finish();
			return;
		}
		// Cleared so updateCallInfoUI accepts this call even if its id differs from the one shown
		// before.
		callInfo = null;
		updateCallInfoUI(call);
	}

	@Override
	public void updateCallInfoUI(CallInfo call) {
		if (callInfo != null && callInfo.getCallId() != call.getCallId()) {
			return;
		}
		callInfo = call;
		int state = call.getCallState();
		title.setText(call.getRemoteName());
		holdButton.setChecked(call.isLocalHold());
		// Hold can be changed only while the call is confirmed.
		holdButton.setEnabled(state == CallInfo.STATE_CONFIRMED);
		if (state == CallInfo.STATE_CONFIRMED) {
			// The Chronometer base is in elapsedRealtime, so wall-clock connect time is converted.
			// If the call connected 65 000 ms ago, the base is elapsedRealtime - 65 000 and the
			// display shows 01:05.
			elapsedTime.setBase(SystemClock.elapsedRealtime()
					- (System.currentTimeMillis() - call.getConnectTime()));
			elapsedTime.start();
		} else {
			elapsedTime.stop();
			// The state value indexes the text table directly, e.g. 2 gives the incoming text and
			// 6 the disconnected text.
			elapsedTime.setText(STATE_TEXTS[state]);
		}
		showControls();
		// The final snapshot is drawn first, then the screen closes.
		if (state == CallInfo.STATE_DISCONNECTED) {
			finish();
		}
	}

	/** Answer/decline while ringing; otherwise hang-up with the buttons or with the key pad. */
	private void showControls() {
		// While ringing only answer and decline show. Otherwise exactly one of the button panel or
		// the key pad is visible.
		boolean ringing = callInfo.getCallState() == CallInfo.STATE_INCOMING;
		takeControls.setVisibility(ringing ? View.VISIBLE : View.GONE);
		callControls.setVisibility(!ringing && !dpadShown ? View.VISIBLE : View.GONE);
		buttonsContainer.setVisibility(!ringing && !dpadShown ? View.VISIBLE : View.GONE);
		dpadControls.setVisibility(!ringing && dpadShown ? View.VISIBLE : View.GONE);
		padContainer.setVisibility(!ringing && dpadShown ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		ISipService sipService = application.getCallMgr().getSipService();
		// Clicks are ignored until a call is shown and the service is bound.
		if (callInfo == null || sipService == null) {
			return;
		}
		int id = v.getId();
		int callId = callInfo.getCallId();
		try {
			if (id == R.id.takeCallButton) {
				sipService.answer(callId);
			} else if (id == R.id.declineCallButton || id == R.id.clearCallButton
					|| id == R.id.clearCall_SButton) {
				sipService.hangup(callId);
			} else if (id == R.id.holdButton) {
				// A CompoundButton toggles before onClick runs, so isChecked already gives the new
				// wanted state.
				sipService.setHold(callId, holdButton.isChecked());
			} else if (id == R.id.muteButton) {
				// Mute and speaker are set directly on AudioManager; SipService turns both off
				// when the call ends.
				audioManager.setMicrophoneMute(muteButton.isChecked());
			} else if (id == R.id.speakerButton) {
				audioManager.setSpeakerphoneOn(speakerButton.isChecked());
			} else if (id == R.id.dpadButton || id == R.id.hideDpadButton) {
				// dpadButton shows the key pad and hideDpadButton hides it.
				dpadShown = id == R.id.dpadButton;
				showControls();
			} else if (id == R.id.contactButton) {
				isResumeContact = true;
				Intent intent = new Intent(this, HomeActivity.class);
				intent.putExtra("showContact", true);
				// REORDER_TO_FRONT brings an existing HomeActivity forward instead of starting
				// another one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		} catch (RemoteException e) {
			// A failed service call is only logged, and the screen stays as it is.
			FileUtil.addLog(e.toString(), "ERROR", InCallActivity.class, "InCallActivity", e);
		}
	}

	@Override
	public void onTrigger(int keyCode, int dialTone) {
		dialFeedback.giveFeedback(dialTone);
		// A synthetic key-down echoes the pressed digit into the digits field.
		dpadDigits.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// callInfo is not checked here. The key pad is visible only after showControls, which
		// always runs after callInfo is set.
		application.getCallMgr().sendDtmf(callInfo.getCallId(), keyCode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dial feedback is resumed and paused together with the activity.
		dialFeedback.resume();
	}

	@Override
	protected void onPause() {
		dialFeedback.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cleared so CallMgr stops sending updates to this destroyed screen.
		application.getCallMgr().setListener(null);
		dialFeedback.cleanDialingFeedback();
		super.onDestroy();
	}
}
