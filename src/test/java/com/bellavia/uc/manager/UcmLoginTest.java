/*
 * Checks logging in through a UCM account and uploading its head image, against the stub server.
 * The listener built by listener() stores the bind result in a one-element array, which waitFor
 * polls. The success case checks four things: the app is signed in with the server's token, the
 * stored sex shows as the localized string, the upload posts update_head for this qzId and deletes
 * the local file, and the profile image the server serves has the uploaded bytes. The failure case
 * checks that a wrong password leaves the app signed out and that an upload refused for an unknown
 * token keeps the file.
 */
package com.bellavia.uc.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellavia.uc.R;
import com.bellavia.uc.entity.FriendBoundAccount;
import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.listener.QzAccountMgrListener;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UcmLoginTest {
	/**
	 * Bytes written as the head image and later compared with what the server serves back.
	 */
	private static final byte[] HEAD = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 };

	/**
	 * J5: a UCM login binds the ucms account and signs the app in, its info shows its own sex; the head image then
	 * uploads and its file goes.
	 */
	@Test
	public void ucmLoginThenHeadImage() throws IOException {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		TestSupport.server().addUcmUser("corp", "alice", "pw", "Alice");
		QzAccountMgr accounts = app.getAccountMgr();
		RetMsg[] bound = new RetMsg[1];
		accounts.setResultListener(listener(bound));
		accounts.loginToUCM("corp", "alice", "pw");
		TestSupport.waitFor("the bind result", () -> bound[0] != null);
		assertEquals("success", bound[0].getMsgType());
		assertTrue(accounts.getUCCLoginStatus());
		assertEquals("corp", accounts.getUCCAccount().qyname);
		String qzId = accounts.getQzId();
		// The app's check token must equal the one the server holds for this account, which is
		// element 1 of server.account.
		assertEquals(accounts.getQzCheckToken(), TestSupport.server().account(qzId)[1]);
		// the UCM account's own info shows the sex stored for it
		accounts.setQzUcmSex("f");
		assertEquals(app.getString(R.string.woman), accounts.getMyUcmAccInfo().getSex());

		File head = image(app, "head.png");
		accounts.uploadUcmHeaderImg(head);
		// The file's deletion is the sign that the upload has finished.
		TestSupport.waitFor("the uploaded file removed", () -> !head.exists());
		List<Map<String, String>> posts = TestSupport.server().calls("/api2/user/update_head");
		// The newest update_head call is the one from this upload, and it names this qzId.
		assertEquals(qzId, posts.get(posts.size() - 1).get("q"));
		// the head friends are shown is the image as it was
		@SuppressWarnings("unchecked")
		List<FriendBoundAccount> shown = (List<FriendBoundAccount>) app.getHttpMgr()
				.friendQueryBoundAccounts(qzId, accounts.getQzCheckToken(), qzId).getObject();
		// Fetches the first bound account's profile image URL and compares the bytes with the ones
		// written.
		try (InputStream in = new URL(shown.get(0).getProfileImageUrl()).openStream()) {
			assertArrayEquals(HEAD, in.readAllBytes());
		}
	}

	/** A wrong password binds nothing; a refused upload keeps the image file. */
	@Test
	public void wrongPasswordAndRefusedUpload() throws IOException {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		TestSupport.server().addUcmUser("corp", "bob", "pw", "Bob");
		QzAccountMgr accounts = app.getAccountMgr();
		RetMsg[] bound = new RetMsg[1];
		accounts.setResultListener(listener(bound));
		accounts.loginToUCM("corp", "bob", "wrong");
		TestSupport.waitFor("the bind result", () -> bound[0] != null);
		assertEquals("error", bound[0].getMsgType());
		assertFalse(accounts.getUCCLoginStatus());
		assertEquals("", accounts.getQzId());

		// Signs in a fresh account, then replaces its token with one the server does not know, so
		// the upload is refused.
		TestSupport.signIn("13800001209");
		accounts.setQzCheckToken("stale");
		// Count taken before the upload, so the wait below sees exactly one new call.
		int posts = TestSupport.server().calls("/api2/user/update_head").size();
		File head = image(app, "head2.png");
		accounts.uploadUcmHeaderImg(head);
		TestSupport.waitFor("the upload", () -> TestSupport.server().calls("/api2/user/update_head").size() == posts + 1);
		// Extra looper time after the call is recorded, so any deletion that would follow the
		// reply has had its chance to run before the file is checked.
		TestSupport.idleFor(500);
		assertTrue(head.exists());
	}

	/**
	 * Writes HEAD into the app's cache dir under the given name, overwriting any existing file.
	 */
	private static File image(WeiboCallApp app, String name) throws IOException {
		File file = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(HEAD);
		out.close();
		return file;
	}

	/**
	 * Listener that records only the bind result, which loginToUCM reports through
	 * returnBoundResult.
	 */
	private static QzAccountMgrListener listener(RetMsg[] bound) {
		return new QzAccountMgrListener() {
			public void returnSynchroBoundAccounts(RetMsg retMSg, Boolean ifUnbindAccount) {
			}

			public void returnUnBoundResult(RetMsg retMsg, String accountName) {
			}

			public void returnBoundResult(RetMsg retMsg) {
				bound[0] = retMsg;
			}

			public void returnVerifyAndBind(RetMsg retMsg) {
			}

			public void returnCheckAppVersion(RetMsg retMsg) {
			}

			public void returnLogoutAccount() {
			}

			public void returnGetCode(RetMsg retMsg) {
			}
		};
	}
}
