package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavia.uc.entity.TalkSession;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TalkNewMessageActivityTest {

	/** M3: two friends picked in CheckFriendActivity each get the new message in their session. */
	@Test
	public void newMessageGoesToEachPickedFriend() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13915000001");
		String bob = server.registerAccount("13915000002");
		String carl = server.registerAccount("13915000003");
		server.makeFriends(me, bob);
		server.makeFriends(me, carl);
		TestSupport.startMainService();
		TestSupport.waitFor("friends synchronised", () -> app.getFriendMgr().getFriendByQzId(bob) != null
				&& app.getFriendMgr().getFriendByQzId(carl) != null && app.getMessageMgr().isIfinitMsg());

		TalkNewMessageActivity composer = Robolectric.buildActivity(TalkNewMessageActivity.class).setup().get();
		composer.findViewById(R.id.talkmessage_addfriend).performClick();
		Intent pick = shadowOf(composer).getNextStartedActivityForResult().intent;
		CheckFriendActivity picker = Robolectric.buildActivity(CheckFriendActivity.class, pick).setup().get();
		ListView list = picker.findViewById(android.R.id.list);
		tick(list, "13915000002");
		tick(list, "13915000003");
		picker.findViewById(R.id.checkbtn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(composer).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		String names = ((TextView) composer.findViewById(R.id.talkmessage_forfriend)).getText().toString();
		assertTrue(names, names.contains("13915000002;") && names.contains("13915000003;"));

		((EditText) composer.findViewById(R.id.talkmessage_forbody)).setText("party at eight");
		composer.findViewById(R.id.talkmessage_send).performClick();
		assertEquals("party at eight", session(app, bob).getMessageList().get(0).getContent());
		assertEquals("party at eight", session(app, carl).getMessageList().get(0).getContent());
		assertTrue(composer.isFinishing());
	}

	private static void tick(ListView list, String name) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static TalkSession session(WeiboCallApp app, String uid) {
		for (TalkSession s : app.getMessageMgr().getSessionList()) {
			if (s.getUid().equals(uid)) {
				return s;
			}
		}
		throw new AssertionError("no session " + uid);
	}
}
