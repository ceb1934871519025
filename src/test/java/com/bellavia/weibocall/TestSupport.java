/*
 * Shared helpers for the Robolectric tests. A single StubServer is started lazily and kept for the
 * whole JVM, so tests share its accounts, recorded calls and settings. pointAppAtServer and signIn
 * are the usual first calls; both stop whatever the previous test's application left running,
 * which is tracked in lastApp and lastService, before setting up the current one. waitFor and
 * idleFor drive the main looper, where background work posts its results. EndTest hooks
 * Robolectric's per-test reset to stop the chat client and drain the AsyncTask serial executor.
 */
package com.bellavia.weibocall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.bellavia.softphone.ui.InCallActivity;
import com.bellavia.uc.entity.ServerConfig;
import com.bellavia.uc.entity.TalkSession;
import com.bellavia.weibocall.application.WeiboCallApp;
import com.bellavia.weibocall.service.WeiboCallMainService;
import com.bellavia.weibocall.service.WeiboCallSipService;
import com.weibo.net.Weibo;

import java.io.IOException;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Priority;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/** Test helpers: the stub server, pointing the app at it, and waiting on the main looper. */
public final class TestSupport {
	/**
	 * Started on first use and never stopped, so state recorded by one test stays visible to the
	 * next.
	 */
	private static StubServer server;
	/** What the previous test left running: its chat client retries on the shared AsyncTask executor. */
	private static WeiboCallApp lastApp;
	private static WeiboCallMainService lastService;

	private TestSupport() {
	}

	/**
	 * Synchronized so that concurrent first calls start only one server; an IOException from
	 * starting it is rethrown unchecked.
	 */
	public static synchronized StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(0, 0);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return server;
	}

	public static WeiboCallApp app() {
		return (WeiboCallApp) RuntimeEnvironment.getApplication();
	}

	/** Points the running app at the stub server through its settings. */
	public static WeiboCallApp pointAppAtServer() {
		StubServer s = server();
		WeiboCallApp app = app();
		// Runs before any configuration, so the previous application's chat client and service are
		// stopped rather than left running against the same server.
		endPreviousTest(app);
		// Saves loopback hosts, with the stub's HTTP port in two slots and its XMPP port in one,
		// then makes the HTTP and call managers reload the config.
		ServerConfig.save(app, "127.0.0.1", s.httpPort(), "127.0.0.1", s.xmppPort(), "127.0.0.1", 6000, "127.0.0.1",
				s.httpPort());
		app.getHttpMgr().changeServerConfig();
		app.getCallMgr().changeServerConfig();
		// The base URL of the weibo client library is pointed at the stub's /sina/ path.
		Weibo.setSERVER("http://127.0.0.1:" + s.httpPort() + "/sina/");
		// a phone's default notification sound, which NotificationMgr plays for a new message
		Uri sound = Uri.parse("content://media/internal/audio/media/1");
		Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, sound.toString());
		// ShadowMediaPlayer accepts only data sources it has media info for, so both the set sound
		// and the default notification URI are registered.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo());
		return app;
	}

	/** Puts the phone on Wi-Fi; Robolectric's default network counts as 2G, where every call asks first. */
	public static void onWifi() {
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Makes an account on the server and stores it as verify_and_bind does; returns its qzId. */
	public static String signIn(String phone) {
		// Stops the previous test's application first, just as pointAppAtServer does.
		endPreviousTest(app());
		// account() gives the qzId, check token, line number and line password in that order, and
		// these are stored under the keys below.
		String[] account = server().account(server().registerAccount(phone));
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(app()).edit();
		edit.putString("qzId", account[0]);
		edit.putString("qzCheckToken", account[1]);
		edit.putString("qzLineNumber", account[2]);
		edit.putString("qzLinePassword", account[3]);
		edit.putString("qzRegisterPhoneNumber", phone);
		// commit rather than apply, so the values are written before the caller goes on.
		edit.commit();
		return account[0];
	}

	/**
	 * Starts the main service as startService would; the SIP service it binds is created here, since
	 * Robolectric does not create bound services.
	 */
	public static WeiboCallMainService startMainService() {
		WeiboCallApp app = app();
		// The SIP service is created first and its binder registered, so the main service's bind
		// finds it while the main service is being created.
		WeiboCallSipService sip = Robolectric.buildService(WeiboCallSipService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeiboCallSipService.class),
				sip.onBind(null));
		// Kept so that endPreviousTest can destroy this service when a later test uses a new
		// application.
		lastService = Robolectric.buildService(WeiboCallMainService.class).create().get();
		return lastService;
	}

	/**
	 * After each test, before Robolectric resets Android's state, the test's chat client stops and the work
	 * queued on AsyncTask's serial executor runs out, so that none of it runs on into the next test. A shadow
	 * provider only for its reset, which Robolectric calls after every test; listed in META-INF/services.
	 */
	@Priority(Integer.MAX_VALUE)
	public static final class EndTest implements ShadowProvider {
		@Override
		public void reset(ClassTracker classTracker) {
			runOutTasks();
		}

		@Override
		public String[] getProvidedPackageNames() {
			// Provides no shadows: the empty package and shadow lists mean this provider changes
			// no class.
			return new String[0];
		}

		@Override
		public Collection<Map.Entry<String, String>> getShadows() {
			return Collections.emptyList();
		}
	}

	/**
	 * Stops the test's chat client and waits until the work queued on AsyncTask's serial executor has run out,
	 * so that a main service stopped after it closes no store that a task is still writing.
	 */
	public static void runOutTasks() {
		// Nothing to stop until some test has pointed an app at the server or signed in.
		if (lastApp != null) {
			lastApp.getChatClient().deinit();
			CountDownLatch idle = new CountDownLatch(1);
			// The serial executor runs tasks in order, so this task counts down only after
			// everything queued before it. The wait is capped at 20 s, and a timeout does not fail
			// the test.
			AsyncTask.SERIAL_EXECUTOR.execute(idle::countDown);
			try {
				idle.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Stops the chat client and the main service of an earlier test's application. */
	private static void endPreviousTest(WeiboCallApp app) {
		// The same application means the same test, so nothing is stopped in that case; lastApp is
		// updated either way.
		if (lastApp != null && lastApp != app) {
			try {
				// isRunning keeps a service that is not running from being destroyed again; a
				// RuntimeException from onDestroy is swallowed.
				if (lastService != null && WeiboCallMainService.isRunning) {
					lastService.onDestroy();
				}
			} catch (RuntimeException e) {
				// the test may have stopped it already
			}
			lastApp.getChatClient().deinit();
			lastService = null;
		}
		lastApp = app;
	}

	/**
	 * Lets HomeActivity host its tabs: Android 15's launch path checks an SDK-sandbox flag that needs a
	 * system context Robolectric does not set up.
	 */
	public static void allowEmbeddedActivities() {
		// Replaces the static flags object once with a fake that wraps it and has the sandbox flag
		// turned off; a repeat call finds the fake already in place and leaves it.
		FeatureFlags flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		if (!(flags instanceof FakeFeatureFlagsImpl)) {
			FakeFeatureFlagsImpl fake = new FakeFeatureFlagsImpl(flags);
			fake.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
			ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", fake);
		}
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Gives the condition 60 s of wall time. Each pass runs queued main-looper work, checks
		// the condition, then sleeps 20 ms so background threads can make progress.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the main looper's clock run on, firing delayed messages. */
	public static void idleFor(long millis) {
		// Advances Robolectric's looper clock rather than wall time, so the call returns without
		// really waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The four-digit code of the last SMS the server texted to this phone. */
	public static String smsCode(String phone) {
		// Scans from the newest SMS backwards; the first one to this phone that contains a
		// standalone four-digit number supplies the code, and messages without one are passed
		// over.
		List<String[]> outbox = server().smsOutbox();
		for (int i = outbox.size() - 1; i >= 0; i--) {
			if (outbox.get(i)[0].equals(phone)) {
				Matcher m = Pattern.compile("\\b(\\d{4})\\b").matcher(outbox.get(i)[1]);
				if (m.find()) {
					return m.group(1);
				}
			}
		}
		throw new AssertionError("no SMS code to " + phone);
	}

	/** The call screen the SIP service starts for a call. */
	public static InCallActivity callScreen() {
		// Takes each started activity off the queue until one has the SIP call UI action, then
		// builds InCallActivity from that intent.
		Intent ui;
		do {
			waitFor("an activity started", () -> shadowOf(app()).peekNextStartedActivity() != null);
			ui = shadowOf(app()).getNextStartedActivity();
		} while (!"com.bellavia.weibocall.action.SIP_CALL_UI".equals(ui.getAction()));
		return Robolectric.buildActivity(InCallActivity.class, ui).setup().get();
	}

	/** The message manager's session with this uid, or null. */
	public static TalkSession session(String uid) {
		for (TalkSession s : app().getMessageMgr().getSessionList()) {
			if (s.getUid().equals(uid)) {
				return s;
			}
		}
		return null;
	}

	/** Measures and lays out a view on a tall screen, so that a list makes its rows. */
	public static void layOut(View view) {
		// An exact 480 by 4000 px, so a list has the height to make many rows.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 4000);
	}

	/** The visible texts of a view tree, one per line. */
	public static String visibleTexts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// An invisible or gone view hides its whole subtree from the result.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped; the walk is depth-first, in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
