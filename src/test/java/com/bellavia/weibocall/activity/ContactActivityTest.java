/*
 * Tests the Contacts tab and the screens it leads to. The phone's address book is a
 * PhoneRowsProvider under the contacts authority, and a stub server knows which numbers belong to
 * app accounts. Each test inserts Phone rows and starts the main service so that the book is read,
 * uploaded and matched to accounts. It then opens Robolectric activities and checks rows, dialogs,
 * started intents and the SMS that SmsRecorder captured. setUp installs a fresh provider and
 * clears the recorded SMS before each test, so no rows or messages carry over. The row helpers
 * call TestSupport.layOut first because list children exist only after layout.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavia.uc.entity.ContactUser;
import com.bellavia.uc.entity.ServerConfig;
import com.bellavia.util.StringConvertUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.SmsRecorder;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sipstack.SipEngine;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
	private WeiboCallApp app;
	private StubServer server;
	/**
	 * The provider instance whose rows the tests edit directly, for example to delete a contact
	 * from the phone.
	 */
	private PhoneRowsProvider contacts;

	@Before
	public void setUp() {
		app = TestSupport.pointAppAtServer();
		server = TestSupport.server();
		// Registered under "com.android.contacts" so that the app's Phone queries reach this
		// provider.
		contacts = Robolectric.setupContentProvider(PhoneRowsProvider.class, "com.android.contacts");
		// SmsRecorder.sent is static, so it must be cleared for sentText to hold only this test's
		// messages.
		SmsRecorder.sent.clear();
	}

	/** K1: the tab lists the phone's contacts, marks the app user, searches, and redraws on status changes. */
	@Test
	public void browseAndSearch() throws Exception {
		TestSupport.signIn("13822000001");
		String zhang = server.registerAccount("13822000002");
		// The number carries a country code, spaces and dashes, yet readAddressBook(1) below
		// expects it to match account 13822000002.
		addContact(1, "张三", Phone.TYPE_MOBILE, "+86 138-2200-0002");
		addContact(2, "李四", Phone.TYPE_HOME, "13922000003", Phone.TYPE_WORK, "010-5555 0001");
		addContact(3, "王五", Phone.TYPE_MOBILE, "13722000004");
		// Exactly one of the three contacts must be matched to an app account.
		readAddressBook(1);
		TestSupport.allowEmbeddedActivities();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((GridView) home.findViewById(R.id.grid)).performItemClick(null, 1, 1);
		TestSupport.idleFor(0);
		ContactActivity activity = (ContactActivity) home.getLocalActivityManager().getCurrentActivity();
		ListView list = activity.getListView();
		// The call-button checks run only after SIP registration has finished.
		TestSupport.waitFor("SIP registered", () -> app.getCallMgr().getIsSoftPhoneRegister());

		// sorted by pinyin: Li, Wang, Zhang
		assertEquals("李四\n王五\n张三\n", rowNames(list));
		// Zhang sorts last, so his row is child 2.
		View zhangRow = list.getChildAt(2);
		assertEquals(View.VISIBLE, zhangRow.findViewById(R.id.statusImage_call).getVisibility());
		// Rows of non-users keep the status image but leave it invisible.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.statusImage_call).getVisibility());
		// Zhang has no chat connection yet, so his button shows the offline drawable.
		assertEquals(R.drawable.call_offline, callBackground(zhangRow));

		// Zhang comes online: the status broadcast redraws his row's button.
		XMPPConnection zhangConn = logIn(zhang);
		// try/finally closes the extra chat connection even when the wait times out.
		try {
			// rowNames lays the list out again on each poll, so the redrawn row is what gets read.
			TestSupport.waitFor("Zhang's button shown online",
					() -> rowNames(list).length() > 0 && callBackground(list.getChildAt(2)) == R.drawable.button_call);
		} finally {
			zhangConn.disconnect();
		}

		EditText search = activity.findViewById(R.id.contact_searchText);
		// "ls" matches Li Si by the initials of the name's pinyin.
		search.setText("ls");
		TestSupport.idleFor(0);
		assertEquals("李四\n", rowNames(list));
		search.setText("李");
		TestSupport.idleFor(0);
		assertEquals("李四\n", rowNames(list));
		// A part of a number matches too, and the row then shows the matching number.
		search.setText("0004");
		TestSupport.idleFor(0);
		assertEquals("王五\n", rowNames(list));
		assertEquals("13722000004", text(list.getChildAt(0), R.id.phone_number));
		// The clear button empties the field and brings back the full list.
		activity.findViewById(R.id.contact_btn_search_clear).performClick();
		TestSupport.idleFor(0);
		assertEquals("", search.getText().toString());
		assertEquals("李四\n王五\n张三\n", rowNames(list));
	}

	/** K2: a tap shows the numbers with their types; the app user gets free message, any other contact the invite. */
	@Test
	public void contactDetail() throws Exception {
		TestSupport.signIn("13822100001");
		String zhang = server.registerAccount("13822100002");
		addContact(1, "张三", Phone.TYPE_MOBILE, "13822100002");
		addContact(2, "李四", Phone.TYPE_HOME, "13922100003", Phone.TYPE_WORK, "010-5555 0002");
		ContactActivity activity = startContacts(1);
		ListView list = activity.getListView();
		// Called only to lay the list out so that getChildAt returns rows.
		rowNames(list);

		// Row 1 is Zhang, the app user, since Li sorts first.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ContactDetailActivity zhangCard = Robolectric
				.buildActivity(ContactDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		String shown = TestSupport.visibleTexts(zhangCard.getWindow().getDecorView());
		assertTrue(shown, shown.contains("张三\n"));
		assertTrue(shown, shown.contains(app.getString(R.string.free_call)));
		// The invite section is hidden for an app user.
		assertEquals(View.GONE, zhangCard.findViewById(R.id.inviteLayout).getVisibility());
		zhangCard.findViewById(R.id.free_mns_btn).performClick();
		Intent talk = shadowOf(zhangCard).getNextStartedActivity();
		assertEquals(TalkMessageActivity.class.getName(), talk.getComponent().getClassName());
		// The chat screen is keyed by Zhang's account id as its session uid.
		assertEquals(zhang, talk.getStringExtra("sessionUid"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		ContactDetailActivity liCard = Robolectric
				.buildActivity(ContactDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// A non-user's card hides the section for calling through the app.
		assertEquals(View.GONE, liCard.findViewById(R.id.qzCallLayout).getVisibility());
		ListView numbers = liCard.findViewById(R.id.numberList);
		TestSupport.layOut(numbers);
		assertEquals(app.getString(R.string.phone_type_home), text(numbers.getChildAt(0), R.id.itemTitle));
		assertEquals("13922100003", text(numbers.getChildAt(0), R.id.number));
		assertEquals(app.getString(R.string.phone_type_work), text(numbers.getChildAt(1), R.id.itemTitle));
		// "010-5555 0002" is shown with only its digits left.
		assertEquals("01055550002", text(numbers.getChildAt(1), R.id.number));

		// Two numbers: the invite asks which one.
		liCard.findViewById(R.id.invite_btn).performClick();
		// Item 1 is the work number; the intent carries only the chosen number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent invite = shadowOf(liCard).getNextStartedActivity();
		assertEquals(SendInviteActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals("01055550002", invite.getStringExtra("numbers"));
	}

	/** K3: a long press brings up the menu and opens nothing; the menu's edit item opens the system editor. */
	@Test
	public void editFromLongPressMenu() throws Exception {
		TestSupport.signIn("13822200001");
		addContact(7, "赵六", Phone.TYPE_MOBILE, "13922200007");
		ContactActivity activity = startContacts(0);
		ListView list = activity.getListView();
		rowNames(list);
		// A real touch long press, through the helper shared with the friend-request tests.
		ApplyFriendActivityTest.longPress(list, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(activity).peekNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// A direct listener call opens a fresh menu for the edit check.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Three menu items, of which item 1 is edit.
		assertEquals(3, menu.getListView().getCount());
		shadowOf(menu).clickOnItem(1);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// The URI ends in 7, the contact id given to addContact.
		assertEquals(Uri.parse("content://com.android.contacts/contacts/7"), edit.getData());
	}

	/** K4: invite ticks non-users (all checked by the menu, one unticked) and sends an SMS to each number. */
	@Test
	public void inviteContactsBySms() throws Exception {
		TestSupport.signIn("13822300001");
		server.registerAccount("13822300002");
		addContact(1, "张三", Phone.TYPE_MOBILE, "13822300002");
		addContact(2, "李四", Phone.TYPE_HOME, "13922300003", Phone.TYPE_WORK, "010-5555 0003");
		addContact(3, "王五", Phone.TYPE_MOBILE, "13722300004");
		ContactActivity contacts = startContacts(1);

		contacts.findViewById(R.id.contact_btn_invite).performClick();
		InviteContactsActivity invite = Robolectric
				.buildActivity(InviteContactsActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
		ListView list = invite.getListView();
		// Only non-users are offered, so Zhang is left out.
		assertEquals("李四\n王五\n", rowNames(list));
		shadowOf(invite).clickMenuItem(R.id.menu_check_all);
		rowNames(list);
		// After check-all ticked both rows, tapping Wang's row (child 1) unticks him and leaves
		// Li.
		list.performItemClick(list.getChildAt(1), 1, 1);
		invite.findViewById(R.id.invitebtn_sumbit).performClick();

		SendInviteActivity send = Robolectric
				.buildActivity(SendInviteActivity.class, shadowOf(invite).getNextStartedActivity()).setup().get();
		assertEquals("李四", ((TextView) send.findViewById(R.id.inputperson)).getText().toString());
		send.findViewById(R.id.send_button).performClick();
		String text = app.getString(R.string.invite_msg);
		// One SMS goes to each of Li's numbers, the home and the normalized work number, each
		// recorded as "number<TAB>text<NEWLINE>".
		assertEquals("13922300003\t" + text + "\n01055550003\t" + text + "\n", SmsRecorder.sentText());
		// The screen closes after sending.
		assertTrue(send.isFinishing());
	}

	/** Numbers kept as a list come back whole from their stored string; a copy keeps numbers kept only as the string. */
	@Test
	public void numbersKeptThroughTheStringAndTheCopy() {
		ContactUser listed = new ContactUser();
		listed.setNumberList(new ArrayList<String>(List.of("13922300003", "01055550003")));
		ContactUser stored = new ContactUser();
		// getNumbers gives the string form, and setNumbers on a new user parses it back into the
		// list.
		stored.setNumbers(listed.getNumbers()); // as contact_db keeps it
		assertEquals(List.of("13922300003", "01055550003"), stored.getNumberList());
		ContactUser read = new ContactUser();
		read.setNumbers("13922300003,01055550003");
		// The copy's list is parsed from the string "13922300003,01055550003", since no list was
		// ever set.
		assertEquals(List.of("13922300003", "01055550003"), read.CloneWithoutBitmap().getNumberList());
	}

	/** C9: after a call to a number with no app user behind it, Home offers to invite that number by SMS. */
	@Test
	public void inviteDialledNonUser() throws Exception {
		TestSupport.signIn("13822400001");
		TestSupport.startMainService();
		// makeCall needs the bound SIP service.
		TestSupport.waitFor("the SIP service bound", () -> app.getCallMgr().getSipService() != null);
		TestSupport.allowEmbeddedActivities();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.waitFor("soft phone registered", () -> app.getCallMgr().getIsSoftPhoneRegister());

		TestSupport.onWifi();
		// Wi-Fi plus a connectivity broadcast, so the app has seen a usable network before the
		// call is dialled.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idleFor(0);
		app.getCallMgr().makeCall("13922400009", "13922400009", "13922400009", home);
		// Idles for the stub engine's answer delay so that the call is up before the remote end
		// hangs up.
		TestSupport.idleFor(SipEngine.ANSWER_DELAY_MS);
		// The hangup ends the call, which is when Home offers the invite for a number with no
		// account behind it.
		SipEngine.remoteHangUp();
		TestSupport.waitFor("the invite dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.visibleTexts(dialog.getWindow().getDecorView()).contains("13922400009"));
		dialog.findViewById(R.id.checkbtn_ok).performClick();
		TestSupport.idleFor(0);

		Intent next;
		// Skips the other intents Home started. An empty queue before SendInviteActivity fails the
		// test through assertNotNull.
		do {
			next = shadowOf(home).getNextStartedActivity();
			assertNotNull("SendInviteActivity started", next);
		} while (next.getComponent() == null
				|| !SendInviteActivity.class.getName().equals(next.getComponent().getClassName()));
		SendInviteActivity send = Robolectric.buildActivity(SendInviteActivity.class, next).setup().get();
		send.findViewById(R.id.send_button).performClick();
		assertEquals("13922400009\t" + app.getString(R.string.invite_msg) + "\n", SmsRecorder.sentText());
	}

	/** The upload sends the whole book first, then only what changed; contact_db keeps what the server was told. */
	@Test
	public void addressBookUploadsOnlyChanges() throws Exception {
		String me = TestSupport.signIn("13822500001");
		String zhang = server.registerAccount("13822500002");
		String wang = server.registerAccount("13822500004");
		addContact(1, "张三", Phone.TYPE_MOBILE, "+86 138-2250-0002");
		addContact(2, "李四", Phone.TYPE_MOBILE, "13922500003");
		readAddressBook(1);
		// Only this account's calls whose "t" is "addr" count as address-book uploads.
		List<Map<String, String>> uploads = uploads(me);
		assertEquals(1, uploads.size());
		// "ic" is "1" on the first, full upload and "0" on the change upload checked below.
		assertEquals("1", uploads.get(0).get("ic"));
		JSONObject fs = new JSONObject(uploads.get(0).get("fs"));
		// Both contacts are added, non-users included.
		assertEquals(2, fs.getJSONArray("add").length());
		// The server makes friends only of contacts that are app users, here Zhang alone.
		assertEquals(Collections.singletonList(zhang), server.friends(me));

		// Zhang is deleted from the phone and Wang added; the book is read again at the next start.
		contacts.rows.removeIf(row -> row.getAsLong(Phone.CONTACT_ID) == 1);
		addContact(3, "王五", Phone.TYPE_MOBILE, "13822500004");
		// init reads the book again, as the next start would.
		app.getContactMgr().init();
		TestSupport.waitFor("the change uploaded", () -> uploads(me).size() == 2);
		// Wang's contact, id "3", has to be matched to his account through his number.
		TestSupport.waitFor("Wang matched", () -> app.getContactMgr().getContactUserById("3") != null
				&& wang.equals(app.getContactMgr().getContactUserById("3").getQzIdMapItem("13822500004")));
		Map<String, String> change = uploads(me).get(1);
		assertEquals("0", change.get("ic"));
		fs = new JSONObject(change.get("fs"));
		assertEquals(1, fs.getJSONArray("add").length());
		// Added entries carry the uid getPhoneUid derives from the number, together with the name;
		// deletions carry only that uid.
		assertEquals(StringConvertUtil.getPhoneUid("13822500004"), fs.getJSONArray("add").getJSONObject(0).getString("u"));
		assertEquals("王五", fs.getJSONArray("add").getJSONObject(0).getString("n"));
		assertEquals(StringConvertUtil.getPhoneUid("13822500002"), fs.getJSONArray("del").getString(0));
		// The friend list now follows the book: Zhang is gone and Wang is added.
		assertEquals(Collections.singletonList(wang), server.friends(me));
		// the last row's contact is kept with its number's id (the rows come in name order: Li, Wang)
		assertEquals("3", app.getContactMgr().getNumberUidMatchContactIdMap().get(StringConvertUtil.getPhoneUid("13822500004")));
	}

	/** An upload of more than one page fails when an early page fails, though the last page goes through. */
	@Test
	public void failedEarlyUploadPageFailsTheUpload() throws Exception {
		// A separate local HTTP server on a free port, so the upload can be made to fail on
		// demand.
		HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		AtomicInteger pages = new AtomicInteger();
		backend.createContext("/api2/friend/update", ex -> {
			// The first page gets 500 and every later page 200; the length 2 matches the "{}"
			// body.
			ex.sendResponseHeaders(pages.getAndIncrement() == 0 ? 500 : 200, 2);
			ex.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
			ex.close();
		});
		backend.start();
		try {
			int port = backend.getAddress().getPort();
			// The backend's port fills the first and last address pairs, while chat keeps the
			// stub's XMPP port.
			ServerConfig.save(app, "127.0.0.1", port, "127.0.0.1", server.xmppPort(), "127.0.0.1", 6000, "127.0.0.1", port);
			// The HTTP manager reloads the saved configuration, otherwise requests would keep
			// going to the stub.
			app.getHttpMgr().changeServerConfig();
			List<Map<String, String>> book = new ArrayList<Map<String, String>>();
			// 101 entries, so the upload takes more than one page.
			for (int i = 0; i < 101; i++) {
				book.add(Map.of("uid", "u" + i, "name", "n" + i, "act", "added"));
			}
			// Page one fails and the last page succeeds, yet the whole upload reports "error".
			assertEquals("error", app.getHttpMgr().friendUpdate("10001", "token", "addr", "a1", "di", book, true, true).getMsgType());
		} finally {
			// Stopped in finally so that the port is freed even when the assertion fails.
			backend.stop(0);
		}
	}

	/** An unknown contact's card closes with a message; an invitation without numbers sends nothing. */
	@Test
	public void unknownContactAndEmptyInvite() {
		TestSupport.signIn("13822600001");
		ContactDetailActivity card = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent(app, ContactDetailActivity.class).putExtra("ContactId", "99")).setup().get();
		// Lets the queued toast and finish run.
		TestSupport.idleFor(100);
		assertEquals(app.getString(R.string.to_get_contact_faild), ShadowToast.getTextOfLatestToast());
		assertTrue(card.isFinishing());

		SendInviteActivity send = Robolectric.buildActivity(SendInviteActivity.class,
				new Intent(app, SendInviteActivity.class).putExtra("names", "李四,").putExtra("numbers", "[ ],,")).setup().get();
		send.findViewById(R.id.send_button).performClick();
		assertEquals(app.getString(R.string.inviter_empty), ShadowToast.getTextOfLatestToast());
		assertEquals("", SmsRecorder.sentText());
		// The screen stays open after the empty send.
		assertFalse(send.isFinishing());
	}

	// ---- helpers ----

	/** Starts the main service (friends, then the address book) and waits until appUsers contacts are matched. */
	private void readAddressBook(int appUsers) {
		TestSupport.startMainService();
		// The book is read and uploaded by AsyncTasks queued behind the chat login's first 5 s wait.
		TestSupport.waitFor("address book uploaded", () -> app.getContactMgr().getHasContactWeiboCallData());
		// Counts contacts with a non-empty account map. The wait demands an exact match, so a
		// wrong number of matches ends in a timeout.
		TestSupport.waitFor(appUsers + " app users matched", () -> {
			int matched = 0;
			for (ContactUser user : app.getContactMgr().getContactList()) {
				matched += user.getQzIdMap().isEmpty() ? 0 : 1;
			}
			return matched == appUsers;
		});
	}

	/** The Contacts screen on an address book read with appUsers matched. */
	private ContactActivity startContacts(int appUsers) {
		readAddressBook(appUsers);
		ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
		// Runs the queued main-looper work before rows are read.
		TestSupport.idleFor(0);
		return activity;
	}

	/** One contact's Phone rows: pairs of type and number. */
	private void addContact(long contactId, String name, Object... typeAndNumber) {
		// Reads pairs: type at even indexes and number at the next. An odd count would throw
		// ArrayIndexOutOfBoundsException on the missing number.
		for (int i = 0; i < typeAndNumber.length; i += 2) {
			ContentValues row = new ContentValues();
			row.put(Phone.CONTACT_ID, contactId);
			row.put(Phone.DISPLAY_NAME, name);
			// The casts require an Integer type and a String number.
			row.put(Phone.TYPE, (Integer) typeAndNumber[i]);
			row.put(Phone.NUMBER, (String) typeAndNumber[i + 1]);
			// Goes to PhoneRowsProvider.insert, which simply keeps the row.
			app.getContentResolver().insert(Phone.CONTENT_URI, row);
		}
	}

	private XMPPConnection logIn(String qzId) throws Exception {
		XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.xmppPort()));
		conn.connect();
		// Logs in with resource "other", apart from the app's own session.
		conn.login(qzId, server.account(qzId)[1], "other");
		conn.sendPacket(new Presence(Presence.Type.available, false, ""));
		return conn;
	}

	/** The address-book uploads this account made. */
	private List<Map<String, String>> uploads(String qzId) {
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> call : server.calls("/api2/friend/update")) {
			if (qzId.equals(call.get("q")) && "addr".equals(call.get("t"))) {
				mine.add(call);
			}
		}
		return mine;
	}

	private static String rowNames(ListView list) {
		// Only rows laid out as children are named, so the text covers the visible rows alone.
		TestSupport.layOut(list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(text(list.getChildAt(i), R.id.name)).append('\n');
		}
		return sb.toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int callBackground(View row) {
		// getCreatedFromResId gives the drawable resource the background was built from, which is
		// compared with R.drawable ids.
		return shadowOf(row.findViewById(R.id.statusImage_call).getBackground()).getCreatedFromResId();
	}

	/** The phone's contacts as SysContactDao reads them: Phone rows, returned in name order. */
	public static class PhoneRowsProvider extends ContentProvider {
		/**
		 * Package-visible so tests can edit it. Each setUp creates a new provider, so rows never
		 * outlive a test.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Selection, arguments and sortOrder are ignored, so every query returns all rows.
			List<ContentValues> sorted = new ArrayList<ContentValues>(rows);
			// compareTo orders names by UTF-16 code units; the pinyin order seen in the lists is
			// the app's own sorting.
			Collections.sort(sorted, (a, b) -> a.getAsString(Phone.DISPLAY_NAME).compareTo(b.getAsString(Phone.DISPLAY_NAME)));
			// The cursor's columns are exactly the requested projection.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : sorted) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// A column the row lacks comes back as null.
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// Returns the table URI itself, not one naming the new row.
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deleting through the resolver does nothing; tests remove rows from the rows list
			// instead.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates change nothing and report 0 rows.
			return 0;
		}
	}
}
