/*
 * Opens the server-address screen from More and checks that its four fields show the server's
 * ports. It checks that an address without a port is refused and that submitted addresses are
 * stored and then used. A second StubServer takes the app-server address, and the test checks that
 * the next version request goes to it while the original server sees none, so new addresses take
 * effect at once. openServerConfig, text and type wrap the view lookups.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bellavia.uc.entity.ServerConfig;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigActivityTest {

	/** T7: More's "server address" row shows the addresses; a bad one is refused, new ones are saved and the next requests go there. */
	@Test
	public void newAddressesAreSavedAndUsed() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		int port = TestSupport.server().httpPort();
		ServerConfigActivity screen = openServerConfig();
		assertEquals("127.0.0.1:" + port, text(screen, R.id.input_weibocall_url));
		assertEquals("127.0.0.1:" + TestSupport.server().xmppPort(), text(screen, R.id.input_chat_url));
		// The call-manager field shows port 6000, which comes from neither server.
		assertEquals("127.0.0.1:6000", text(screen, R.id.input_cm_url));
		assertEquals("127.0.0.1:" + port, text(screen, R.id.input_ucm_url));

		// an address without a port is refused and the screen stays
		type(screen, R.id.input_chat_url, "127.0.0.1");
		screen.findViewById(R.id.submit_button).performClick();
		// A refused address raises the config-error toast and leaves the screen open.
		assertEquals(screen.getString(R.string.serverconfig_error), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// Restores a valid chat address so the next submit changes only the fields under test.
		type(screen, R.id.input_chat_url, "127.0.0.1:" + TestSupport.server().xmppPort());

		// Baseline of version requests on the original server, checked again at the end.
		int asked = TestSupport.server().calls("/register/get_app_version").size();
		// A second server whose HTTP port is read back with httpPort() for the new addresses.
		StubServer other = StubServer.start(0, 0);
		try {
			// The UCM user exists only on the second server, so a token request that succeeds must
			// have gone there.
			other.addUcmUser("corp", "alice", "pw", "Alice");
			type(screen, R.id.input_weibocall_url, "127.0.0.1:" + other.httpPort());
			type(screen, R.id.input_cm_url, "127.0.0.1:6001");
			// The spaces around this address are accepted: the stored port below equals the second
			// server's.
			type(screen, R.id.input_ucm_url, " 127.0.0.1:" + other.httpPort() + " ");
			screen.findViewById(R.id.submit_button).performClick();
			assertTrue(screen.isFinishing());
			assertEquals(other.httpPort(), ServerConfig.getAppServerAddrPort(app));
			assertEquals(6001, ServerConfig.getCallManagerPort(app));
			assertEquals(other.httpPort(), ServerConfig.getUcmServerAddrPort(app));

			// The version request lands on the second server, and the original server's count
			// stays at its baseline.
			assertEquals("success", app.getHttpMgr().getAppVersion("com.bellavia.weibocall.apk").getMsgType());
			assertEquals(1, other.calls("/register/get_app_version").size());
			assertEquals("success", app.getHttpMgr().getUCMToken("corp", "alice", "pw").getMsgType());
			assertEquals(asked, TestSupport.server().calls("/register/get_app_version").size());
		} finally {
			other.stop();
		}
	}

	private static ServerConfigActivity openServerConfig() {
		MoreSetActivity more = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
		ListView list = more.findViewById(R.id.moreset_baseSetList);
		// Checks that row 1 carries the server-address label before tapping it, so a change in row
		// order fails here rather than opening another screen.
		assertEquals(more.getString(R.string.server_address_set), list.getChildAt(1).getTag());
		// The child view is passed as the clicked view, because the row's tag is what identifies
		// it.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(ServerConfigActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ServerConfigActivity.class, next).setup().get();
	}

	private static String text(ServerConfigActivity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	private static void type(ServerConfigActivity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}
}
