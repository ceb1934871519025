/*
 * Searches for users by typed text and shows the matches in a list that loads further pages as the
 * user scrolls to the bottom. A search click clears the list and calls friendMgr.searchUser with
 * an empty position. MgrResultListener.returnSearchUsers appends the returned friends, keeps the
 * next-page position from the reply, and adds a loading footer while more pages remain. onScroll
 * marks when the last row is visible, and onScrollStateChanged then posts MSG_WHAT_DATA_ADD to
 * fetch the page at nextPosition. isToLoad and dropPageReply stop repeated page requests and
 * discard a page reply that belongs to an earlier search.
 */
package com.bellavia.weibocall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bellavia.uc.constant.UCBroadcastConstants;
import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.entity.FriendData;
import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.listener.FriendMgrListener;
import com.bellavia.uc.manager.FriendMgr;
import com.bellavia.uc.manager.QzAccountMgr;
import com.bellavia.util.FileUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.SearchFriendsAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.widgets.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendActivity extends QzBaseListActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener{

	/**
	 * Message codes for mHandler: show the progress dialog, close it, and request the next result
	 * page.
	 */
	private static final int SHOW_PROGRESS_WHAT = 1;
	private static final int CLOSE_PROGRESS_WHAT = 2;
	private static final int MSG_WHAT_DATA_ADD = 0;
	
	UCPhoneApp application;
	EditText searchEdit;
	FriendMgr friendMgr;
	QzAccountMgr qzAccountMgr;
	Button searchfriendBtnBack;
	Button searchfriendBtnSearch;
	Button btnSearchClear;
	MgrResultListener mgrResultListener;
	FriendData friendData = new FriendData();
	/**
	 * Backing list shared with searchFriendsAdapter: cleared on each new search and appended to by
	 * every accepted reply.
	 */
	List<Friend> friendList = new ArrayList<Friend>();
	MyProgressDialog dialog;
	String searchString;
	SearchFriendsAdapter searchFriendsAdapter;
	ListView listView;
	View footerView;
	/**
	 * Paging cursor taken from the reply's msgContent; empty means the first page on a request,
	 * and no further page after a reply, so scrolling then loads nothing.
	 */
	String nextPosition = "";
	/**
	 * Taken from the reply's msgContent2 and only written to the log.
	 */
	String hitCount = "";
	/**
	 * True while the last row, footer included, is on screen; set by onScroll and read by
	 * onScrollStateChanged.
	 */
	boolean isRefreshFoot = false;
	// 第一个显示中的item的位置
	int firstVisibleItem = -1;
	// 屏幕显示中的item的个数
	int visibleItemCount = -1;	
	// 防止连续加载多次
	boolean isToLoad = false;
	/**
	 * Set when a new search starts while a next-page request is pending: replies come back in
	 * request order, so the next one belongs to the old search and is dropped.
	 */
	boolean dropPageReply = false;
	BroadcastReceiver listDataChangedReceiver;
	int tempgetcount = 0;
	/**
	 * Created with the activity on the main thread, so the dialog work and page requests posted
	 * here run on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_WHAT:
				dialog.show();
				break;
			case CLOSE_PROGRESS_WHAT:
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
					dialog.dismiss();
				}
				break;
			case MSG_WHAT_DATA_ADD:
					// Requests the next page for the current searchString at the cursor from the
					// last reply, with the same empty first arguments as the first-page call.
					friendMgr.searchUser("", "",searchString,nextPosition);
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriend_search_main);
		application = (UCPhoneApp) getApplication();
		qzAccountMgr = application.getAccountMgr();
		friendMgr = application.getFriendMgr();
		// Tells FriendMgr the search screen is open; onDestroy sets the flag back to true.
		friendMgr.setIsSearchActivityFinished(false);
		mgrResultListener = new MgrResultListener();
		// The same listener is set again in onResume, so replies reach this screen after it comes
		// back to the front.
		friendMgr.setResultListener(mgrResultListener);

		initView();
		initListView();
		// Redraws the rows whenever the search-list-changed broadcast arrives; the receiver is
		// unregistered in onDestroy.
		listDataChangedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				searchFriendsAdapter.notifyDataSetChanged();
			}		
		};
		registerReceiver( listDataChangedReceiver,new IntentFilter(UCBroadcastConstants.ACTION_SEARCH_FRIEND_LIST_CHANGED));
		
	}

	private void initView() {
		dialog = new MyProgressDialog(SearchFriendActivity.this,
				R.style.progressStyle, "");
		searchEdit = (EditText) findViewById(R.id.searchfriend_searchText);
		searchfriendBtnBack = (Button) findViewById(R.id.searchfriend_btn_back);
		searchfriendBtnSearch = (Button) findViewById(R.id.searchfriend_btn_search);
		// Inflated once and reused; it is added only when a reply leaves more pages to load.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.progressbar_layout, null);

		searchfriendBtnBack.setOnClickListener(this);
		searchfriendBtnSearch.setOnClickListener(this);

		btnSearchClear = (Button) findViewById(R.id.btn_search_clear);
		btnSearchClear.setOnClickListener(this);
		
	}

	private void initListView() {
		listView = (ListView) findViewById(android.R.id.list);
		searchFriendsAdapter = new SearchFriendsAdapter(this, friendList);
		listView.setAdapter(searchFriendsAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_search_clear) {
			searchEdit.setText("");
		} else if (v.getId() == R.id.searchfriend_btn_back) {
			this.finish();
		} else if (v.getId() == R.id.searchfriend_btn_search) {		
			// Two checks come before searching: no network at all, or mobile data while the
			// account setting forbids it; either shows a toast and sends nothing.
			if (!application.getNetworkMgr().isNetworkAvailableNow()) {
				Toast.makeText(SearchFriendActivity.this,
						SearchFriendActivity.this.getResources().getString(
								R.string.network_disconnect_msg),
						Toast.LENGTH_LONG).show();
			} else if (!application.getAccountMgr()
					.getQzIfAllowBaseNetwork()
					&& application.getNetworkMgr().getCurrNetworkType() == ConnectivityManager.TYPE_MOBILE) {
				Toast.makeText(SearchFriendActivity.this,
						SearchFriendActivity.this.getResources().getString(
								R.string.network_mobile_disconnect_msg),
						Toast.LENGTH_LONG).show();
			} else {
				// A new search resets paging: footer gone, scroll back to the top, cursor emptied.
				listView.removeFooterView(footerView);
				isRefreshFoot = false;
				firstVisibleItem = 0;
				listView.setSelection(firstVisibleItem);
				
				searchString = searchEdit.getText().toString();
				nextPosition = "";
				// If a page request is still pending, its reply arrives first and must be dropped;
				// clearing isToLoad lets the new search page again.
				dropPageReply = isToLoad;
				isToLoad = false;
				friendList.clear();
				searchFriendsAdapter.notifyDataSetChanged();
				// Empty text leaves the cleared list and sends no request.
				if(!TextUtils.isEmpty(searchString)){
					// Stays unclickable until returnSearchUsers sets it clickable again.
					searchfriendBtnSearch.setClickable(false);
					mHandler.sendEmptyMessage(SHOW_PROGRESS_WHAT);
					friendMgr.searchUser("", "",searchString,nextPosition);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The footer is added as non-selectable, so clicks come only from friend rows and position
		// indexes the adapter directly.
		Friend entity = (Friend) searchFriendsAdapter.getItem(position);
		Intent intent = new Intent(SearchFriendActivity.this,
				FriendDetailActivity.class);
		intent.putExtra("Friend", entity);
		startActivity(intent);

	}	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {		
		//滚动到底部了就自动加载
		if (isRefreshFoot && !TextUtils.isEmpty(nextPosition)) {
				// isToLoad stays true until returnSearchUsers or a new search clears it, so
				// repeated scroll events at the bottom send only one page request.
				if (!isToLoad) {
					isToLoad = true;
					mHandler.sendEmptyMessage(MSG_WHAT_DATA_ADD);
				}
			}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// 当前屏幕中显示与总的item一致，表示滚动到尾部了
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			isRefreshFoot = true;
			// Kept so returnSearchUsers can scroll back here after it resets the adapter.
			this.firstVisibleItem = firstVisibleItem ;
		} else {
			isRefreshFoot = false;
		}

	}
	
	class MgrResultListener implements FriendMgrListener{

		@Override
		public void returnSearchUsers(RetMsg ret) {
			// Reply to a page request sent before the latest search; it is ignored and the flag is
			// cleared so the next reply is used.
			if (dropPageReply) {
				dropPageReply = false;
				return;
			}
			mHandler.sendEmptyMessage(CLOSE_PROGRESS_WHAT);
			// Removed first, then added back below only if another page exists.
			listView.removeFooterView(footerView);

			nextPosition = ret.getMsgContent();
			hitCount = ret.getMsgContent2();
			FileUtil.addLog("hitCount = "+hitCount+" || nextPosition = "+nextPosition,
					"DEBUG", SearchFriendActivity.class, "SearchFriendActivity", null);
				
			// A null list adds nothing, but the search button and isToLoad are still reset below.
			List<Friend> templist = (List<Friend>)ret.getObject();
			if(templist != null){
				friendList.addAll(templist);
				searchFriendsAdapter.notifyDataSetChanged();

				// Example: with 8 rows visible and 20 friends and a non-empty cursor, the footer
				// is shown; a list that fits on one screen never gets one.
				if(friendList.size() > visibleItemCount){
					if(!TextUtils.isEmpty(nextPosition)){
						listView.addFooterView(footerView,null, false);
						// Setting the adapter again makes the list pick up the new footer; it also
						// resets the scroll, which is why setSelection follows.
						listView.setAdapter(searchFriendsAdapter);
					}
					listView.setSelection(firstVisibleItem);
				}

			}
			searchfriendBtnSearch.setClickable(true);

			// Allows the next bottom-of-list scroll to request another page.
			isToLoad = false;
		}

		@Override
		public void returnAskForMakeFriend(RetMsg ret) {
			
		}

		@Override
		public void returnUpdateFriendRemark(RetMsg ret) {
		}

		@Override
		public void returnRemoveFriends(RetMsg ret) {
			
		}	
		
		public void returnGetBountaccList(){
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// The receiver was registered in onCreate and must be removed before the activity goes
		// away.
		unregisterReceiver(listDataChangedReceiver);
		friendMgr.setIsSearchActivityFinished(true);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		
		// Set again on every return to the front, so replies reach this screen even if the
		// listener was replaced meanwhile.
		friendMgr.setResultListener(mgrResultListener);
		super.onResume();
	}
	
}
