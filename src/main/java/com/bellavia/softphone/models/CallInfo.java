/*
 * Immutable, serializable record of one call's state, carried between the SIP service and the call
 * screen in intent extras. Every field is final, so a state change is represented by a new
 * instance rather than by mutation. It holds both the engine's int id and the SIP Call-ID string
 * wrapped in CallId.
 */
package com.bellavia.softphone.models;

import java.io.Serializable;

/**
 * A snapshot of one call, sent as the "call_info" extra. SipService makes a new one on every change.
 */
public class CallInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the serialized form readable when instances are passed as
	 * Serializable extras.
	 */
	private static final long serialVersionUID = 1L;

	// Call states, numbered as the SIP engine numbers them
	public static final int STATE_INCOMING = 2;
	/**
	 * InCallActivity indexes its seven-entry state text table by these values, so every call state
	 * must stay within 0..6.
	 */
	public static final int STATE_CONFIRMED = 5;
	public static final int STATE_DISCONNECTED = 6;

	/** The SIP Call-ID; getPtr() is the string itself. */
	public static class CallId implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String ptr;

		public CallId(String ptr) {
			this.ptr = ptr;
		}

		public String getPtr() {
			return ptr;
		}
	}

	/**
	 * Two ids are kept. The int is used for call controls and for comparing snapshots; call_id
	 * carries the SIP Call-ID string.
	 */
	private final int callId;
	private final CallId call_id;
	private final String remoteContact;
	private final String remoteName;
	private final boolean incoming;
	/**
	 * Holds an engine state value such as 2 (incoming), 5 (confirmed) or 6 (disconnected).
	 */
	private final int callState;
	private final boolean localHold;
	private final boolean hangUp;
	/**
	 * InCallActivity derives the chronometer base from this value, so it must be wall-clock
	 * milliseconds and not elapsed-realtime.
	 */
	private final long connectTime;

	public CallInfo(int callId, String sipCallId, String remoteContact, String remoteName,
			boolean incoming, int callState, boolean localHold, boolean hangUp, long connectTime) {
		this.callId = callId;
		this.call_id = new CallId(sipCallId);
		this.remoteContact = remoteContact;
		this.remoteName = remoteName;
		this.incoming = incoming;
		this.callState = callState;
		this.localHold = localHold;
		this.hangUp = hangUp;
		this.connectTime = connectTime;
	}

	/** The engine's id of the call (for sendDtmf and the other call controls). */
	public int getCallId() {
		return callId;
	}

	public CallId getCall_id() {
		return call_id;
	}

	/** e.g. <sip:1081000001@host> */
	public String getRemoteContact() {
		return remoteContact;
	}

	/** The name shown for the other side: the name dialled, the friend's name, or the number. */
	public String getRemoteName() {
		return remoteName;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public int getCallState() {
		return callState;
	}

	public boolean isLocalHold() {
		return localHold;
	}

	/** True when this side hung up or declined the call. */
	public boolean isHangUp() {
		return hangUp;
	}

	/** When the call was answered (ms since the epoch), 0 if it never was. */
	public long getConnectTime() {
		return connectTime;
	}
}
