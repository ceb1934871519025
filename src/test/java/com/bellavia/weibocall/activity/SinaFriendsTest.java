/*
 * Tests the Sina friend import and the Sina invite lists with accounts and Sina friendships set up
 * on the server. The import list shows mutual Sina friends who already have an app account and are
 * not yet friends; ticking and submitting, or a long press, adds them. The invite list shows
 * mutual friends without an account; the chosen ones are sent an @-mention message, recorded by
 * the server as send_weibo_msg and batch_send_invitation. The tests check these requests through
 * callsBy, which filters recorded calls by the caller's id. bindNewSina waits for the bind-time
 * friend upload, so friendships made after it are left for the import.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavia.uc.entity.FriendBoundAccount;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SinaFriendsTest {

	/** F7: "MyDetail" → load friends lists the mutual Sina friend who uses the app; ticking and submitting adds him. */
	@Test
	public void importMutualFriendFromMyDetail() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13922000041");
		String dan = server.registerAccount("13922000042");
		server.addSinaUser("2200000041", "Fox");
		server.addSinaUser("2200000042", "Dan");
		server.addSinaUser("2200000043", "Eve");
		// Bound before any friendship exists, so the bind-time upload finds no mutual friend and
		// the one linked later is left to import.
		bindNewSina(app, server, "2200000041");
		SinaAccountTest.bindSinaOnServer(server, dan, "2200000042");
		// Of the two friends linked next, only the first is bound to an app account, so the import
		// list should hold just that one.
		server.linkSinaFriends("2200000041", "2200000042");
		server.linkSinaFriends("2200000041", "2200000043");
		TestSupport.startMainService();

		MoreSetActivity more = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
		ListView accounts = more.findViewById(R.id.moreset_weiboList);
		accounts.performItemClick(accounts.getAdapter().getView(1, null, accounts), 1, 1);
		WeiboFriendDetialActivity detail = Robolectric.buildActivity(WeiboFriendDetialActivity.class,
				shadowOf(more).getNextStartedActivity()).setup().get();
		// loadLayout on the account detail opens the import list.
		detail.findViewById(R.id.loadLayout).performClick();
		LoadFriendActivity load = Robolectric.buildActivity(LoadFriendActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView list = load.getListView();
		TestSupport.waitFor("the list", () -> list.getAdapter().getCount() > 0);
		assertEquals(List.of("Dan"), names(list));

		// Ticks row 0; submitting then adds the ticked friend and closes the screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		load.findViewById(R.id.invitebtn_sumbit).performClick();
		assertTrue(load.isFinishing());
		String added = app.getString(R.string.load_success_msg);
		TestSupport.waitFor("added toast", () -> added.equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.waitFor("Dan in the friend list", () -> app.getFriendMgr().getFriendByQzId(dan) != null);
		assertTrue(server.friends(me).contains(dan));
	}

	/**
	 * The import list leaves out friends already added and lists one without a head image; a long press ticks nothing;
	 * submitting with nothing ticked sends nothing and stays; a long-press adds one friend and keeps the list open.
	 */
	@Test
	public void importListRules() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13922000061");
		String hal = server.registerAccount("13922000062");
		String ivy = server.registerAccount("13922000063");
		server.addSinaUser("2200000061", "Gil");
		server.addSinaUser("2200000062", "Hal");
		server.addSinaUser("2200000063", "Ivy");
		// This friend has no head image but must still be listed.
		server.clearSinaImage("2200000063");
		bindNewSina(app, server, "2200000061");
		SinaAccountTest.bindSinaOnServer(server, hal, "2200000062");
		SinaAccountTest.bindSinaOnServer(server, ivy, "2200000063");
		server.linkSinaFriends("2200000061", "2200000062");
		server.linkSinaFriends("2200000061", "2200000063");
		// Already friends with this account, so it must be left out of the import list.
		server.makeFriends(me, hal);
		TestSupport.startMainService();
		// Waits until the app knows this friendship; otherwise the list might still show the
		// friend.
		TestSupport.waitFor("Hal in the friend list", () -> app.getFriendMgr().getFriendByQzId(hal) != null);

		LoadFriendActivity load = Robolectric.buildActivity(LoadFriendActivity.class,
				new Intent(app, LoadFriendActivity.class).putExtra("weiboType", "sina")).setup().get();
		ListView list = load.getListView();
		TestSupport.waitFor("the list", () -> list.getAdapter().getCount() > 0);
		assertEquals(List.of("Ivy"), names(list));

		// a long press brought the menu up and ticked nothing
		ApplyFriendActivityTest.longPress(list, 0);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Submitting with nothing ticked keeps the screen open and sends no update request from
		// this account.
		load.findViewById(R.id.invitebtn_sumbit).performClick();
		assertFalse(load.isFinishing());
		assertEquals(0, callsBy(server, "/api2/friend/update", "q", me).size());

		// The long-click listener is called directly; menu item 0 adds that one friend and leaves
		// the list open.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.waitFor("Ivy in the friend list", () -> app.getFriendMgr().getFriendByQzId(ivy) != null);
		assertTrue(server.friends(me).contains(ivy));
		assertFalse(load.isFinishing());
	}

	/** F8: More's "invite Sina friends" lists the mutual friends without the app; the ticked ones are invited. */
	@Test
	public void inviteFromMore() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13922000051");
		String max = server.registerAccount("13922000052");
		server.addSinaUser("2200000051", "Jo");
		server.addSinaUser("2200000052", "Max");
		server.addSinaUser("2200000053", "Kim");
		server.addSinaUser("2200000054", "Lee");
		// One linked friend already has an app account, so only the other two should be offered
		// for invitation.
		SinaAccountTest.bindSinaOnServer(server, max, "2200000052");
		for (String uid : new String[] { "2200000052", "2200000053", "2200000054" }) {
			server.linkSinaFriends("2200000051", uid);
		}
		// Unlike bindNewSina, this does not wait for the friend upload; the invite list is checked
		// on its own.
		SinaAccountTest.bindSina(app, "2200000051");

		MoreSetActivity more = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
		ListView invites = more.findViewById(R.id.moreset_inviteWeiboList);
		// Row 1 of More's invite list opens the Sina invite screen.
		invites.performItemClick(invites.getAdapter().getView(1, null, invites), 1, 1);
		InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class,
				shadowOf(more).getNextStartedActivity()).setup().get();
		ListView list = invite.getListView();
		TestSupport.waitFor("the list", () -> list.getAdapter().getCount() > 0);
		assertEquals(List.of("Kim", "Lee"), names(list));

		// Ticks both rows before submitting.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		invite.findViewById(R.id.invitebtn_sumbit).performClick();
		SendFriendInviteActivity send = Robolectric.buildActivity(SendFriendInviteActivity.class,
				shadowOf(invite).getNextStartedActivity()).setup().get();
		((EditText) send.findViewById(R.id.inputbody)).setText("Join me");
		send.findViewById(R.id.send_button).performClick();
		String sent = app.getString(R.string.invite_success_msg);
		TestSupport.waitFor("invited toast", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(send.isFinishing());

		List<Map<String, String>> msgs = callsBy(server, "/account/send_weibo_msg", "qz_id", me);
		assertEquals(1, msgs.size());
		String msg = msgs.get(0).get("msg");
		// Each invited friend appears as "@name " in one message, which ends with a space and the
		// typed text.
		assertTrue(msg, msg.contains("@Kim ") && msg.contains("@Lee ") && msg.endsWith(" Join me"));
		String data = callsBy(server, "/account/batch_send_invitation", "qz_id", me).get(0).get("friends_data");
		// friends_data lists the invited uids and not the friend who already uses the app.
		assertTrue(data, data.contains("2200000053") && data.contains("2200000054") && !data.contains("2200000052"));
	}

	/** A long-press invites the one friend by name; the menu's "all" sends the @names in batches under 90 characters. */
	@Test
	public void inviteByLongPressAndInBatches() throws Exception {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13922000071");
		server.addSinaUser("2200000070", "Ned");
		// Nine linked friends, uids 2200000071 to 2200000079, each named Friend000 plus its digit.
		for (int i = 1; i <= 9; i++) {
			server.addSinaUser("220000007" + i, "Friend000" + i);
			server.linkSinaFriends("2200000070", "220000007" + i);
		}
		SinaAccountTest.bindSina(app, "2200000070");

		InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class,
				new Intent(app, InviteFriendActivity.class).putExtra("weiboType", "sina")).setup().get();
		ListView list = invite.getListView();
		TestSupport.waitFor("the list", () -> list.getAdapter().getCount() == 9);

		// A long press followed by menu item 0 invites that single friend.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		send(invite, "Hi");
		// The options menu's check-all ticks all nine, and invite starts the send screen.
		shadowOf(invite).clickMenuItem(R.id.menu_check_all);
		shadowOf(invite).clickMenuItem(R.id.menu_invite);
		send(invite, "Hi");

		List<Integer> atCounts = new ArrayList<Integer>();
		for (Map<String, String> call : callsBy(server, "/account/send_weibo_msg", "qz_id", me)) {
			// Counts the @ signs in each message. For example, "@Friend0001 Hi" splits into "" and
			// "Friend0001 Hi": 2 - 1 = 1. The -1 limit keeps trailing empty parts, so an @ at the
			// very end still counts.
			atCounts.add(call.get("msg").split("@", -1).length - 1);
		}
		// One for the long press, then the nine from "all" split into a batch of eight and a batch
		// of one.
		assertEquals(List.of(1, 8, 1), atCounts);
		assertEquals("@Friend0001 Hi", callsBy(server, "/account/send_weibo_msg", "qz_id", me).get(0).get("msg"));
	}

	/** Opens the send screen the invite list started and sends the text. */
	private static void send(InviteFriendActivity invite, String text) {
		SendFriendInviteActivity send = Robolectric.buildActivity(SendFriendInviteActivity.class,
				shadowOf(invite).getNextStartedActivity()).setup().get();
		((EditText) send.findViewById(R.id.inputbody)).setText(text);
		send.findViewById(R.id.send_button).performClick();
		// Sending goes over HTTP, so the test polls until the screen finishes.
		TestSupport.waitFor("sent", send::isFinishing);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Names in adapter order, so the list asserts also check the order.
			names.add(((FriendBoundAccount) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/**
	 * Binds a new Sina account, whose friend upload asks Sina for the mutual friends (none yet) before the test
	 * makes any: those made later are left to import.
	 */
	private static void bindNewSina(WeiboCallApp app, StubServer server, String uid) throws Exception {
		SinaAccountTest.bindSina(app, uid);
		// Waits until the server has recorded the bilateral-ids request for this uid, which marks
		// the upload as done.
		TestSupport.waitFor("the friend upload", () -> !callsBy(server, "/sina/friendships/friends/bilateral/ids.json", "uid", uid).isEmpty());
	}

	/**
	 * Keeps the calls whose field under key equals the id; endpoints name the caller differently
	 * ("q", "qz_id"). An empty list is returned when nothing matches.
	 */
	private static List<Map<String, String>> callsBy(StubServer server, String path, String key, String qzId) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : server.calls(path)) {
			if (qzId.equals(c.get(key))) {
				l.add(c);
			}
		}
		return l;
	}
}
