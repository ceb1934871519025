/*
 * Exercises the friend search screen, with accounts registered on the server whose numbers share a
 * prefix. The first test checks paging: 20 hits, then one more after scrolling to the end, with
 * the footer removed once no page remains. It then follows a hit through the stranger's detail and
 * the invite screen down to the recorded make_friend request. The second test holds AsyncTask's
 * serial executor with a latch so that a next-page load stays pending while a new search starts,
 * then checks the late page is not merged into the new hits. count, name and last read the adapter
 * and the server's recorded calls.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.bellavia.uc.entity.Friend;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;
import com.bellavia.weibocall.application.WeiboCallApp;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFriendActivityTest {

	/**
	 * F5: Friends' add button opens the search; 21 hits come as a page of 20 and, scrolled to the end, one more;
	 * a hit opens the stranger's detail, whose invite button sends the friend request with a message.
	 */
	@Test
	public void searchPagesAndSendsRequest() {
		WeiboCallApp app = TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		String me = TestSupport.signIn("13933000001");
		// %02d pads i, so i=2 gives 13933000002 and i=22 gives 13933000022: 21 accounts in all,
		// one more than a page.
		for (int i = 2; i <= 22; i++) {
			server.registerAccount(String.format("139330000%02d", i));
		}
		// Registering 13933000002 again yields the qzId that the invite for the top hit must
		// carry, as checked below.
		String first = server.registerAccount("13933000002");
		TestSupport.startMainService();
		FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
		friends.findViewById(R.id.btn_invite).performClick();
		Intent next = shadowOf(friends).getNextStartedActivity();
		assertEquals(SearchFriendActivity.class.getName(), next.getComponent().getClassName());

		SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class, next).setup().get();
		ListView list = search.findViewById(android.R.id.list);
		((EditText) search.findViewById(R.id.searchfriend_searchText)).setText("13933");
		search.findViewById(R.id.searchfriend_btn_search).performClick();
		// count leaves out the footer, so 20 means a full first page of hits.
		TestSupport.waitFor("first page", () -> count(list) == 20);
		assertEquals("13933000002", name(list, 0));
		// The footer is present while more pages may follow.
		assertEquals(1, list.getFooterViewsCount());

		// the user scrolls to the end of the list and lets go
		list.setSelection(19);
		TestSupport.layOut(list);
		search.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor("second page", () -> count(list) == 21);
		// The second page held one hit, fewer than 20, so the footer is taken away.
		assertEquals(0, list.getFooterViewsCount());
		Map<String, String> page2 = last(server.calls("/api2/friend/search_user"));
		// "p" is the offset of the second page (20, the size of the first), and "n" is the search
		// text.
		assertEquals("20", page2.get("p"));
		assertEquals("13933", page2.get("n"));

		list.performItemClick(null, 0, 0);
		Intent detailIntent = shadowOf(search).getNextStartedActivity();
		FriendDetailActivity detail = Robolectric.buildActivity(FriendDetailActivity.class, detailIntent).setup().get();
		// A hit who is not yet a friend shows the invite row and hides the call row.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.inviteLayout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.qzCallLayout).getVisibility());
		detail.findViewById(R.id.invite_btn).performClick();
		Intent inviteIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(first, inviteIntent.getStringExtra("qzId"));

		SendInviteMnsActivity invite = Robolectric.buildActivity(SendInviteMnsActivity.class, inviteIntent).setup().get();
		((EditText) invite.findViewById(R.id.second_authCodeText)).setText("It's me, from work");
		invite.findViewById(R.id.send_invite_btn).performClick();
		// The request goes over HTTP, so the test polls for the screen to finish.
		TestSupport.waitFor("request sent", () -> invite.isFinishing());
		assertEquals(app.getString(R.string.msg_ask_for_make_friend_ok), ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = last(server.calls("/api2/friend/make_friend"));
		// make_friend carries the target qzId as "tq", the hit's name as "n" and the typed message
		// as "m".
		assertEquals(first, sent.get("tq"));
		assertEquals("13933000002", sent.get("n"));
		assertEquals("It's me, from work", sent.get("m"));
	}

	/**
	 * A new search while the old one's next page is on its way (the server is slow): the late page is not
	 * added to the new hits.
	 */
	@Test
	public void newSearchWhileNextPageIsPending() {
		TestSupport.pointAppAtServer();
		StubServer server = TestSupport.server();
		TestSupport.signIn("13934000001");
		for (int i = 2; i <= 22; i++) {
			server.registerAccount(String.format("139340000%02d", i));
		}
		SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
		ListView list = search.findViewById(android.R.id.list);
		EditText text = search.findViewById(R.id.searchfriend_searchText);
		text.setText("13934");
		search.findViewById(R.id.searchfriend_btn_search).performClick();
		TestSupport.waitFor("first page", () -> count(list) == 20);
		// Moves to the last row and lets the list settle, so the request count below already
		// includes everything this setup triggered.
		list.setSelection(19);
		TestSupport.idleFor(100);
		int requests = server.calls("/api2/friend/search_user").size();

		// The blocking task fills AsyncTask.SERIAL_EXECUTOR, so any AsyncTask queued after it
		// waits for countDown. This keeps the next-page load pending while the new search is
		// issued.
		CountDownLatch slow = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				slow.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag that await cleared, so the interrupt is not lost.
				Thread.currentThread().interrupt();
			}
		});
		try {
			// Queues the next-page load for "13934" behind the blocked task.
			search.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			TestSupport.idleFor(0);
			// The new text matches only 13934000020, 13934000021 and 13934000022, so three hits
			// are expected.
			text.setText("1393400002");
			search.findViewById(R.id.searchfriend_btn_search).performClick();
			TestSupport.idleFor(100);
		} finally {
			// Released in finally so the shared executor is never left blocked if a click throws.
			slow.countDown();
		}
		TestSupport.waitFor("the new hits", () -> count(list) >= 3);
		TestSupport.idleFor(100);
		// Exactly two new requests: the held next page and the new search.
		assertEquals(requests + 2, server.calls("/api2/friend/search_user").size());
		// Three rows on screen in all, so neither hits from the late page nor a footer were added
		// to the new results.
		assertEquals(3, list.getChildCount());
		assertEquals("13934000020", name(list, 0));
	}

	private static Map<String, String> last(List<Map<String, String>> calls) {
		// Returns the most recent recorded call. An empty list makes get(-1) throw.
		return calls.get(calls.size() - 1);
	}

	private static int count(ListView list) {
		// Subtracts the footer so the count is hits only.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String name(ListView list, int i) {
		return ((Friend) list.getAdapter().getItem(i)).getName();
	}
}
