/*
 * Exercises the friend detail screen against the stub server and a test contacts provider. It
 * covers the bound-account list and where its rows lead, renaming through the edit panel's dialog,
 * deleting with confirmation, a rename the server refuses, and the head image loader's binding
 * order. Tests sign in, register the friend, start the main service and wait in startAndWaitFor
 * until the friend has synced, then build the screen with open. Changes made from elsewhere, such
 * as the friend binding Sina or the friendship ending, go straight to the stub's HTTP API through
 * post with the account's own token, so the app learns of them only from the server.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavia.uc.database.dao.FriendDao;
import com.bellavia.uc.entity.FriendBoundAccount;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FriendDetailActivityTest {
	private WeiboCallApp app;
	private StubServer server;
	/**
	 * The signed-in account's id, set by each test that signs in.
	 */
	private String me;

	@Before
	public void setUp() {
		app = TestSupport.pointAppAtServer();
		server = TestSupport.server();
		// Backs the contacts authority with test rows, so the address book can name the friend.
		Robolectric.setupContentProvider(ContactActivityTest.PhoneRowsProvider.class, "com.android.contacts");
	}

	/** F2: a friend's detail shows the head image and bound accounts; the phone opens the contact, Sina the Weibo page. */
	@Test
	public void detailOpensBoundAccounts() throws Exception {
		me = TestSupport.signIn("13922000001");
		String bob = server.registerAccount("13922000002");
		server.addSinaUser("5550001", "BobOnSina");
		// The friend binds Sina before the friendship starts, so the synced friend carries both an
		// address-book account and a Sina account.
		bindSina(bob, "5550001");
		server.makeFriends(me, bob);
		ContentValues row = new ContentValues();
		// The number matches Bob's registered phone, which links contact 7 to him.
		row.put(Phone.CONTACT_ID, 7L);
		row.put(Phone.DISPLAY_NAME, "Bob Li");
		row.put(Phone.TYPE, Phone.TYPE_MOBILE);
		row.put(Phone.NUMBER, "13922000002");
		app.getContentResolver().insert(Phone.CONTENT_URI, row);
		startAndWaitFor(bob);
		// The address book's name for the friend wins over the server's and is sent back as the remark.
		TestSupport.waitFor("named from the address book", () -> "Bob Li".equals(app.getFriendMgr().getFriendByQzId(bob).getName()));

		FriendDetailActivity detail = open(bob);
		assertEquals("Bob Li", ((TextView) detail.findViewById(R.id.name_text)).getText().toString());
		assertNotNull(((android.widget.ImageView) detail.findViewById(R.id.head_image)).getDrawable());
		ListView accounts = detail.findViewById(R.id.weiboList);
		// One account is of type addr and one is Sina; their order is not fixed, so addr's index
		// is found first.
		assertEquals(2, accounts.getAdapter().getCount());
		int addr = "addr".equals(((FriendBoundAccount) accounts.getAdapter().getItem(0)).getType()) ? 0 : 1;
		// The addr account shows the contact's name with the number in brackets.
		assertEquals("Bob Li(13922000002)", ((FriendBoundAccount) accounts.getAdapter().getItem(addr)).getName());

		// The row view is passed as null, so position and id alone pick the row.
		accounts.performItemClick(null, addr, addr);
		Intent contact = shadowOf(detail).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), contact.getComponent().getClassName());
		// The contact id from the provider is passed on as a string.
		assertEquals("7", contact.getStringExtra("ContactId"));
		accounts.performItemClick(null, 1 - addr, 1 - addr);
		Intent weibo = shadowOf(detail).getNextStartedActivity();
		assertEquals(WeiboFriendDetialActivity.class.getName(), weibo.getComponent().getClassName());
		// The Sina row passes its whole account, which carries the uid bound above.
		assertEquals("5550001", ((FriendBoundAccount) weibo.getSerializableExtra("FriendBoundAccount")).getUid());
	}

	/** F3: the edit panel's rename dialog sends update_remark; the new name shows, is listed and stored. */
	@Test
	public void renameShowsAndStoresRemark() {
		me = TestSupport.signIn("13922000011");
		String bob = server.registerAccount("13922000012");
		server.makeFriends(me, bob);
		startAndWaitFor(bob);

		FriendDetailActivity detail = open(bob);
		detail.findViewById(R.id.btn_edit_friend).performClick();
		// The edit button shows the panel whose buttons are used below.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.alert_bg_layout).getVisibility());
		detail.findViewById(R.id.btn_update_remark).performClick();
		// Runs posted work so the rename dialog is shown before it is read.
		TestSupport.idleFor(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = dialog.findViewById(R.id.content_text);
		// With no address-book row, the current name is the phone number, and the dialog starts
		// with it.
		assertEquals("13922000012", input.getText().toString());
		input.setText("Bobby");
		dialog.findViewById(R.id.checkbtn_ok).performClick();

		// The toast comes after the server replies; by then the name on screen and in the friend
		// manager are updated.
		TestSupport.waitFor("remark saved", () -> app.getString(R.string.msg_update_remark_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Bobby", ((TextView) detail.findViewById(R.id.name_text)).getText().toString());
		assertEquals("Bobby", app.getFriendMgr().getFriendByQzId(bob).getName());
		// The database write can lag behind, so it is waited for.
		TestSupport.waitFor("stored", () -> "Bobby".equals(new FriendDao(app).queryFriendByQzId(bob).getName()));
	}

	/** F4: delete with confirm removes the friend on the server, the resync drops it, and the screen closes. */
	@Test
	public void deleteRemovesFriend() {
		me = TestSupport.signIn("13922000021");
		String bob = server.registerAccount("13922000022");
		String carl = server.registerAccount("13922000023");
		server.makeFriends(me, bob);
		server.makeFriends(me, carl);
		startAndWaitFor(bob);

		FriendDetailActivity detail = open(bob);
		detail.findViewById(R.id.btn_edit_friend).performClick();
		detail.findViewById(R.id.del_friend_btn).performClick();
		TestSupport.idleFor(0);
		// Confirms the deletion in the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.checkbtn_ok).performClick();

		TestSupport.waitFor("gone", () -> app.getFriendMgr().getFriendByQzId(bob) == null);
		assertEquals(app.getString(R.string.msg_del_friend_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		assertFalse(server.friends(me).contains(bob));
		// Carl survives the resync, so only the removed friend is dropped.
		assertNotNull(app.getFriendMgr().getFriendByQzId(carl));
		// For a missing friend the DAO returns an object whose qzId is null.
		TestSupport.waitFor("gone from the store", () -> new FriendDao(app).queryFriendByQzId(bob).getQzId() == null);
	}

	/** A failed rename (the server no longer lists the friend) says so and keeps the old name. */
	@Test
	public void renameOfRemovedFriendFails() {
		me = TestSupport.signIn("13922000031");
		String bob = server.registerAccount("13922000032");
		server.makeFriends(me, bob);
		startAndWaitFor(bob);
		FriendDetailActivity detail = open(bob);
		// Removed after the screen opened, so the app still lists Bob when the rename is sent.
		removeOnServer(me, bob);

		detail.findViewById(R.id.btn_edit_friend).performClick();
		detail.findViewById(R.id.btn_update_remark).performClick();
		TestSupport.idleFor(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.content_text)).setText("Bobby");
		dialog.findViewById(R.id.checkbtn_ok).performClick();

		TestSupport.waitFor("failure shown", () -> app.getString(R.string.msg_update_remark_failed).equals(ShadowToast.getTextOfLatestToast()));
		// The failed rename leaves the phone number as the shown name.
		assertEquals("13922000032", ((TextView) detail.findViewById(R.id.name_text)).getText().toString());
	}

	/** A head image bound to A, then to a cached B, then to A again shows A, not B. */
	@Test
	public void headBoundBackToItsImageShowsIt() {
		// Two image URLs on the stub's HTTP port that differ only in the head parameter; b is a
		// with "=a" turned into "=b".
		String a = "http://127.0.0.1:" + server.httpPort() + "/stub/sms?head=a", b = a.replace("=a", "=b");
		ImageView other = new ImageView(app), head = new ImageView(app);
		app.getProfileImageMgr().bindImageViewWihtUrl(other, b, null, false);
		// Loading B once through another view puts it in the loader's cache.
		TestSupport.waitFor("B cached", () -> ((BitmapDrawable) other.getDrawable()).getBitmap() != null);
		Bitmap imageB = ((BitmapDrawable) other.getDrawable()).getBitmap();
		app.getProfileImageMgr().bindImageViewWihtUrl(head, a, null, false);
		// A is still loading when head is rebound to cached B, which shows at once.
		app.getProfileImageMgr().bindImageViewWihtUrl(head, b, null, false);
		assertEquals(imageB, ((BitmapDrawable) head.getDrawable()).getBitmap());
		// Rebinding to A must end with A's own bitmap once A loads, not B's.
		app.getProfileImageMgr().bindImageViewWihtUrl(head, a, null, false);
		TestSupport.waitFor("A shown", () -> ((BitmapDrawable) head.getDrawable()).getBitmap() != null
				&& ((BitmapDrawable) head.getDrawable()).getBitmap() != imageB);
	}

	private void startAndWaitFor(String friendQzId) {
		TestSupport.startMainService();
		// The friend manager fills from the sync that the main service starts.
		TestSupport.waitFor("friend synced", () -> app.getFriendMgr().getFriendByQzId(friendQzId) != null);
	}

	/** The detail screen as a Friends row opens it. */
	private FriendDetailActivity open(String qzId) {
		Intent intent = new Intent(app, FriendDetailActivity.class).putExtra("qzId", qzId);
		return Robolectric.buildActivity(FriendDetailActivity.class, intent).setup().get();
	}

	/** The other user binds a Sina account from their own phone. */
	private void bindSina(String qzId, String uid) throws Exception {
		// q and c are the friend's id and token, t is the account type, u is the Sina uid, and au
		// is a URL-encoded JSON value.
		post("/api2/register/account_bind", "q=" + qzId + "&c=" + server.account(qzId)[1] + "&t=sina&u=" + uid + "&au="
				+ URLEncoder.encode("{\"at\":\"tok\",\"ei\":0}", StandardCharsets.UTF_8));
	}

	/** The friendship ends from another device of this account. */
	private void removeOnServer(String qzId, String friend) {
		try {
			// qs is a URL-encoded JSON array holding the friend's id.
			post("/api2/friend/remove", "q=" + qzId + "&c=" + server.account(qzId)[1] + "&qs="
					+ URLEncoder.encode("[\"" + friend + "\"]", StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Wrapped so that callers need not declare the checked exception.
			throw new RuntimeException(e);
		}
	}

	private void post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode sends the request and reads the status; anything but 200 fails the test.
		assertEquals(200, c.getResponseCode());
	}
}
