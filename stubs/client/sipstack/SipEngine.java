// Stand-in for the SIP signalling and media engine under SipService (no network, no audio): registration answers from its input, calls change state on the main thread, and tests play the far side through the static hooks.
package sipstack;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One engine runs at a time (start/stop). Every method is called on the main thread, and every
 * report to the Listener is posted to the main looper, as a real stack reports from its own thread.
 */
public class SipEngine {
	public static final String VERSION = "1.0";

	// Call states, in the order of a SIP invite session
	public static final int STATE_CALLING = 1;
	public static final int STATE_INCOMING = 2;
	public static final int STATE_CONFIRMED = 5;
	public static final int STATE_DISCONNECTED = 6;

	/** How long the far side of an outgoing call takes to answer. */
	public static final long ANSWER_DELAY_MS = 1000;

	public interface Listener {
		void onRegistrationState(boolean registered, int statusCode);

		/** Gets a copy of the call as it is at this change. */
		void onCallState(Call call);
	}

	public static class Call {
		public final int id;
		/** The SIP Call-ID. */
		public final String callId;
		/** e.g. sip:1081000001@host:6000 */
		public final String remoteUri;
		public final boolean incoming;
		public int state;
		public int lastStatusCode;
		public boolean localHold;
		String dtmf = "";

		Call(int id, String callId, String remoteUri, boolean incoming) {
			this.id = id;
			this.callId = callId;
			this.remoteUri = remoteUri;
			this.incoming = incoming;
		}

		public String getRemoteContact() {
			return "<" + remoteUri + ">";
		}

		Call copy() {
			Call c = new Call(id, callId, remoteUri, incoming);
			c.state = state;
			c.lastStatusCode = lastStatusCode;
			c.localHold = localHold;
			c.dtmf = dtmf;
			return c;
		}
	}

	private static SipEngine running;
	private static int lastId = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Listener listener;
	private final Map<Integer, Call> calls = new HashMap<Integer, Call>();
	private Call lastCall;
	private String domain;
	private boolean registered = false;

	private SipEngine(Listener listener) {
		this.listener = listener;
	}

	public static SipEngine start(Listener listener) {
		running = new SipEngine(listener);
		return running;
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
		if (running == this) {
			running = null;
		}
	}

	/** Registered when both the user (line number) and the password are given. */
	public void register(String displayName, String user, String password, String domain) {
		this.domain = domain;
		registered = !TextUtils.isEmpty(user) && !TextUtils.isEmpty(password);
		reportRegistration(registered ? 200 : 403);
	}

	public void unregister() {
		registered = false;
		reportRegistration(200);
	}

	/** Returns the call's id, or -1 when not registered. The far side answers after ANSWER_DELAY_MS. */
	public int makeCall(String uri) {
		if (!registered) {
			return -1;
		}
		final Call call = newCall(uri, false);
		setState(call, STATE_CALLING, 0);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (call.state == STATE_CALLING) {
					setState(call, STATE_CONFIRMED, 200);
				}
			}
		}, ANSWER_DELAY_MS);
		return call.id;
	}

	public void answer(int id) {
		Call call = calls.get(id);
		if (call != null && call.state == STATE_INCOMING) {
			setState(call, STATE_CONFIRMED, 200);
		}
	}

	/** Declines a ringing incoming call (603), cancels an unanswered outgoing one (487), else ends it. */
	public void hangup(int id) {
		Call call = calls.get(id);
		if (call != null) {
			int code = call.state == STATE_INCOMING ? 603 : call.state == STATE_CALLING ? 487 : 200;
			setState(call, STATE_DISCONNECTED, code);
		}
	}

	public void setHold(int id, boolean hold) {
		Call call = calls.get(id);
		if (call != null && call.state == STATE_CONFIRMED) {
			call.localHold = hold;
			setState(call, STATE_CONFIRMED, 200);
		}
	}

	public void sendDtmf(int id, char digit) {
		Call call = calls.get(id);
		if (call != null && call.state == STATE_CONFIRMED) {
			call.dtmf += digit;
		}
	}

	// ===== Test hooks: the far side =====

	/** A call from fromNumber rings; returns its id, or -1 when no engine is registered. */
	public static int raiseIncomingCall(String fromNumber) {
		SipEngine engine = running;
		if (engine == null || !engine.registered) {
			return -1;
		}
		Call call = engine.newCall("sip:" + fromNumber + "@" + engine.domain, true);
		engine.setState(call, STATE_INCOMING, 180);
		return call.id;
	}

	/** The far side of the latest call hangs up (or gives up before it was answered). */
	public static void remoteHangUp() {
		SipEngine engine = running;
		if (engine != null && engine.lastCall != null && engine.lastCall.state != STATE_DISCONNECTED) {
			engine.setState(engine.lastCall, STATE_DISCONNECTED, engine.lastCall.state == STATE_CONFIRMED ? 200 : 487);
		}
	}

	/** DTMF digits the latest call has sent, e.g. "12#". */
	public static String sentDtmf() {
		SipEngine engine = running;
		return engine == null || engine.lastCall == null ? "" : engine.lastCall.dtmf;
	}

	public static boolean isRegistered() {
		return running != null && running.registered;
	}

	// ===== internals =====

	private Call newCall(String uri, boolean incoming) {
		Call call = new Call(++lastId, UUID.randomUUID().toString(), uri, incoming);
		calls.put(call.id, call);
		lastCall = call;
		return call;
	}

	private void setState(Call call, int state, int statusCode) {
		call.state = state;
		call.lastStatusCode = statusCode;
		if (state == STATE_DISCONNECTED) {
			calls.remove(call.id);
		}
		final Call copy = call.copy();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onCallState(copy);
			}
		});
	}

	private void reportRegistration(final int statusCode) {
		final boolean state = registered;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRegistrationState(state, statusCode);
			}
		});
	}
}
