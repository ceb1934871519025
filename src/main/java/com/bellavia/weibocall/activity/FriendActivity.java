/*
 * Shows the friend list: a fixed header row for the secretary user, the friends held by friendMgr,
 * and a footer that opens friend search. The activity keeps its own friendsList, which the adapter
 * displays, and searchData rebuilds it from friendMgr's array whenever the handler gets
 * CLOSE_PROGRESS_WHAT. That message comes both from the search box's text watcher and from the
 * friend-list-changed broadcast receiver, so typing and data updates share one refresh path. A
 * progress dialog is shown at creation when friendMgr reports its data not yet initialised, and is
 * closed on the next refresh.
 */
package com.bellavia.weibocall.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellavia.uc.constant.UCBroadcastConstants;
import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.manager.FriendMgr;
import com.bellavia.uc.manager.QzAccountMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.FriendAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.widgets.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class FriendActivity extends ListActivity implements OnItemClickListener, OnClickListener,
		OnItemLongClickListener {

	/**
	 * Message codes for the handler: SHOW_PROGRESS_WHAT only shows the dialog, while
	 * CLOSE_PROGRESS_WHAT refreshes the list and then hides the dialog if it is up.
	 */
	private final static int SHOW_PROGRESS_WHAT = 1;
	private final static int CLOSE_PROGRESS_WHAT = 2;

	UCPhoneApp application;
	QzAccountMgr qzAccountMgr;
	ListView listView;
	FriendAdapter friendAdapter;
	FriendMgr friendMgr;
	/**
	 * The adapter holds this same list object, so its contents are replaced in place with clear
	 * and addAll rather than by assigning a new list.
	 */
	List<Friend> friendsList;
	MyProgressDialog dialog;
	EditText searchEditText;
	Button btnSearchClear, btnInviteAdd;
	BroadcastReceiver friendDataChangedReceiver;

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created the activity, which is where the views and dialog are touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_WHAT:
				dialog.show();
				break;
			case CLOSE_PROGRESS_WHAT:
				// refresh the list with the current filter, then hide the progress dialog
				String str = searchEditText.getText().toString().toUpperCase();
				searchData(str);
				friendAdapter.notifyDataSetChanged();
				// On a refresh caused by typing, the dialog is usually not showing, and this check
				// makes the hide step do nothing.
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
					dialog.dismiss();
				}
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.friend_main_layout);
		application = (UCPhoneApp) getApplication();
		qzAccountMgr = application.getAccountMgr();
		friendMgr = application.getFriendMgr();
		initView();
		// friendsList must be filled before initListView, because the adapter is built from it
		// there.
		friendsList = new ArrayList<Friend>();
		friendsList.addAll(friendMgr.getFriendArray());
		initListView();
		friendDataChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handler.sendEmptyMessage(CLOSE_PROGRESS_WHAT);
			}
		};
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(friendDataChangedReceiver, new IntentFilter(UCBroadcastConstants.ACTION_FRIEND_LIST_CHANGED));
	}

	/**
	 * Looked up in initListView by the qzId from resources; the header's call button and a click
	 * on list position 0 both use it.
	 */
	Friend secretaryWeiBoCallUser;

	private void initListView() {
		listView = this.getListView();
		dialog = new MyProgressDialog(this, R.style.progressStyle, this.getResources().getString(R.string.progress_text));
		// The dialog is created on the line above first, since the handler calls dialog.show()
		// when it gets this message.
		if (!friendMgr.getIsDataInited()) {
			handler.sendEmptyMessage(SHOW_PROGRESS_WHAT);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.friend_item, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		Button secretaryStatusImageCall = (Button) view.findViewById(R.id.statusImage_call);
		ImageView headImage = (ImageView) view.findViewById(R.id.contactImage);
		secretaryWeiBoCallUser = friendMgr.getFriendByQzId(this.getResources().getString(R.string.secretary_qzid));
		name.setText(secretaryWeiBoCallUser.getName());
		secretaryStatusImageCall.setBackgroundResource(R.drawable.button_call);
		secretaryStatusImageCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				application.getCallMgr().makeCallByCallerQzId(secretaryWeiBoCallUser.getQzId(), FriendActivity.this);
			}
		});
		headImage.setImageBitmap(friendMgr.getSecretaryUserBitmap());
		// The header is added before setAdapter and takes list position 0, which is why
		// onItemClick shifts the other positions by one.
		listView.addHeaderView(view);
		View footview = LayoutInflater.from(this).inflate(R.layout.friend_foot_item, null, false);
		RelativeLayout imageLayout = (RelativeLayout) footview.findViewById(R.id.image_layout);
		imageLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FriendActivity.this, SearchFriendActivity.class);
				startActivity(i);
			}
		});
		// Passing false for isSelectable keeps the footer from being selected as an item; only its
		// image layout reacts to a click.
		listView.addFooterView(footview, null, false);
		friendAdapter = new FriendAdapter(this, friendsList);
		listView.setAdapter(friendAdapter);
		// Both gradient colours are the same, so each divider is a plain grey line one pixel high.
		listView.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, new int[] { 0xFFc3c3c3, 0xFFc3c3c3 }));
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(this);
	}

	private void initView() {
		btnInviteAdd = (Button) this.findViewById(R.id.btn_invite);
		btnInviteAdd.setOnClickListener(this);
		btnSearchClear = (Button) this.findViewById(R.id.friend_btn_search_clear);
		btnSearchClear.setOnClickListener(this);
		searchEditText = (EditText) this.findViewById(R.id.friend_searchText);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit posts a refresh, so the list is filtered again after each character
				// is typed or deleted.
				handler.sendEmptyMessage(CLOSE_PROGRESS_WHAT);
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	protected void onResume() {
		// Focus is moved to the top layout on each resume, so it is not left on the search field.
		this.findViewById(R.id.topLayOut).requestFocus();
		super.onResume();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_invite) {
			Intent i = new Intent(FriendActivity.this, SearchFriendActivity.class);
			startActivity(i);
		} else if (v.getId() == R.id.friend_btn_search_clear) {
			// Clearing the text fires afterTextChanged, which refreshes with an empty filter and
			// so restores the full list.
			searchEditText.setText("");

		}
	}

	@Override
	public void onAttachedToWindow() {
		// This keyguard window type is set before attachment, before Android 4.0 only: later
		// versions refuse a type change once the window is added. It relates to onKeyDown, which
		// also checks KEYCODE_HOME.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		}
		super.onAttachedToWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// back and home both send the user to the home screen
		if (keyCode == KeyEvent.KEYCODE_BACK || (KeyEvent.KEYCODE_HOME == keyCode)) {
			// Back and home turn the soft phone status off and start the home screen as a new
			// task; returning true stops the default back handling, so the activity is not
			// finished.
			application.getCallMgr().changeSoftPhoneStatus(false);
			Intent i = new Intent("android.intent.action.MAIN");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory("android.intent.category.HOME");
			startActivity(i);
			System.gc();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			Intent intent = new Intent(FriendActivity.this, FriendDetailActivity.class);
			intent.putExtra("qzId", secretaryWeiBoCallUser.getQzId());
			startActivity(intent);
		} else {
			// The header sits at position 0, so list position 3, for example, maps to adapter item
			// 2.
			Friend friend = (Friend) friendAdapter.getItem(position - 1);
			// Entries without a qzId open no detail screen.
			if (friend != null && !TextUtils.isEmpty(friend.getQzId())) {
				Intent intent = new Intent(FriendActivity.this, FriendDetailActivity.class);
				intent.putExtra("qzId", friend.getQzId());
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(friendDataChangedReceiver);
		super.onDestroy();
	}

	/**
	 * Each friend with a name is tested against the name first, then against the Chinese name
	 * code, and the match start and length are stored on it. For example, filter "AN" on the name
	 * "Dan" gives "DAN", a start of 1 and a count of 2. Friends with an empty name are skipped and
	 * keep their old values. An empty filter restores every friend and turns the adapter's search
	 * mode off.
	 */
	private void searchData(String str) {
		if (!TextUtils.isEmpty(str)) {
			List<Friend> listSon = new ArrayList<Friend>();
			for (int i = 0; i < friendMgr.getFriendArray().size(); i++) {
				Friend entity = friendMgr.getFriendArray().get(i);
				if (!TextUtils.isEmpty(entity.getName())) {
					if (entity.getName().toUpperCase().contains(str)) {
						entity.setHeightBegin(entity.getName().toUpperCase().indexOf(str));
						entity.setHeightCount(str.length());
						listSon.add(entity);
					} else if (!TextUtils.isEmpty(entity.getChineseNameCode()) && entity.getChineseNameCode().contains(str)) {
						entity.setHeightBegin(entity.getChineseNameCode().indexOf(str));
						entity.setHeightCount(str.length());
						listSon.add(entity);
					} else {
						entity.setHeightBegin(0);
						entity.setHeightCount(0);
					}
				}
			}
			// The matched Friend objects are the ones in friendMgr's array, so the highlight
			// fields set above change those shared objects.
			friendsList.clear();
			friendsList.addAll(listSon);
			friendAdapter.setIfsearch(true);
		} else {
			friendsList.clear();
			friendsList.addAll(friendMgr.getFriendArray());
			friendAdapter.setIfsearch(false);
		}
	}

}
