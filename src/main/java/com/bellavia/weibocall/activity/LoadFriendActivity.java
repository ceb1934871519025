/*
 * Shows the user's bound friend list for one weibo type, lets the user tick friends, and sends the
 * ticked uids through SinaUserMgr.sendLoad. onCreate registers a Listener on the shared
 * SinaUserMgr, requests the friend list, and queues a message that shows the progress dialog.
 * Results come back through the listener, which refills the list and posts MSG_WHAT_GETDATA_END so
 * mHandler closes the dialog and redraws the adapter. Tick state lives in the adapter's check map,
 * which bulk loading reads. onDestroy detaches the listener so later callbacks no longer reach
 * this instance.
 */
package com.bellavia.weibocall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellavia.uc.entity.FriendBoundAccount;
import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.listener.SinaUserMgrListener;
import com.bellavia.uc.manager.SinaUserMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.InviteFriendAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.widgets.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class LoadFriendActivity extends QzBaseListActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

	UCPhoneApp application;
	/**
	 * Backing list handed to the adapter in onCreate; changeData refills this same object instead
	 * of replacing it, so the adapter keeps pointing at current data.
	 */
	List<FriendBoundAccount> friendBoundAccountList = new ArrayList<FriendBoundAccount>();
	ListView listView;
	InviteFriendAdapter friendAdapter;
	Button invitebtn_back;
	Button invitebtn_sumbit;
	EditText contact_searchText;
	TextView inviteTitle;
	private static final int ITEM_LONG_CLICK_INVITE_INDEX = 0;
	private static final int ITEM_LONG_CLICK_SHOW_INDEX = 1;

	Listener listener;
	SinaUserMgr sinaUserMgr;
	String weiboType = "";
	MyProgressDialog myProgressDialog ;
	/**
	 * Callback sink registered on SinaUserMgr; both callbacks end in MSG_WHAT_GETDATA_END, so a
	 * head-image update also refreshes the rows.
	 */
	class Listener implements SinaUserMgrListener {

		@Override
		public void returnFriendBoundListData(RetMsg ret) {
			changeData(ret);
		}

		@Override
		public void returnFriendBoundHeadImage() {
			mHandler.sendEmptyMessage(MSG_WHAT_GETDATA_END);
		}

	}

	/**
	 * Replaces the list only on a "success" result with a non-null payload; otherwise the old rows
	 * stay. The end message is sent in both cases so the progress dialog never stays open after a
	 * failed load.
	 */
	private void changeData(RetMsg ret) {
		if (ret.getMsgType().equals("success") && ret.getObject() != null) {
			this.friendBoundAccountList.clear();
			this.friendBoundAccountList.addAll((List<FriendBoundAccount>) ret
					.getObject());
			this.friendAdapter.resetList(friendBoundAccountList);
		}
		mHandler.sendEmptyMessage(MSG_WHAT_GETDATA_END);
	}

	/**
	 * Keeps dialog and adapter refreshes in one place: GETDATA shows the progress dialog,
	 * GETDATA_END closes it if it is still showing and redraws the list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_GETDATA:
				myProgressDialog.show();
				break;
			case MSG_WHAT_GETDATA_END:
				// The null and isShowing check covers the case where the user already cancelled
				// the dialog, which setCancelable(true) allows.
				if(myProgressDialog!=null&&myProgressDialog.isShowing()){
					myProgressDialog.cancel();
					myProgressDialog.dismiss();
				}
				friendAdapter.notifyDataSetChanged();
				
				
				break;
			default:
				break;
			}
		};
	};

	public static final int MSG_WHAT_GETDATA = 0;
	public static final int MSG_WHAT_GETDATA_END = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_friend_main);

		application = (UCPhoneApp) this.getApplication();
		myProgressDialog = new MyProgressDialog(LoadFriendActivity.this,
				R.style.progressStyle,getResources().getString(R.string.load_sina_friend_data));
		myProgressDialog.setCancelable(true);
		sinaUserMgr = ((UCPhoneApp) this.getApplication()).getSinaUserMgr();
		listener = new Listener();
		// The listener must be set before the request is issued so the result callback has a
		// receiver.
		sinaUserMgr.setSinaUserMgrListener(listener);
		sinaUserMgr.getOpenCallSinaFriends();
		mHandler.sendEmptyMessage(MSG_WHAT_GETDATA);
		invitebtn_back = (Button) this.findViewById(R.id.invitebtn_back);
		invitebtn_sumbit = (Button) this.findViewById(R.id.invitebtn_sumbit);
		contact_searchText = (EditText) this
				.findViewById(R.id.contact_searchText);
		this.listView = (ListView) this.findViewById(android.R.id.list);
		// Both gradient stops use the same colour, so the divider is a plain one-pixel grey line.
		int[] colors = { 0xFFC3C3C3, 0xFFC3C3C3 };

		GradientDrawable grad = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, colors);

		listView.setDivider(grad);
		listView.setDividerHeight(1);
		inviteTitle = (TextView) this.findViewById(R.id.inviteTitle);
		invitebtn_back.setOnClickListener(this);
		invitebtn_sumbit.setOnClickListener(this);
		weiboType = this.getIntent().getStringExtra("weiboType");
		// Only "sina" and "tenc" change the title; any other value keeps the layout's default
		// text.
		if (weiboType.equals("sina")) {
			inviteTitle.setText(getResources().getString(
					R.string.load_sina_friend));
		} else if (weiboType.equals("tenc")) {
			inviteTitle.setText(getResources().getString(
					R.string.load_tent_friend));
		}
		friendAdapter = new InviteFriendAdapter(this, friendBoundAccountList);
		this.friendAdapter.resetList(friendBoundAccountList);
		listView.setAdapter(friendAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The row's account is captured as final so the dialog callback can use it after this
		// method returns.
		final FriendBoundAccount entityObj = (FriendBoundAccount) this.friendAdapter
				.getItem(position);
		
		(new AlertDialog.Builder(LoadFriendActivity.this))
		.setItems(R.array.load_opt_items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						switch (which) {
						// Invites only this friend. Unlike the bulk path, the screen stays open
						// afterwards.
						case ITEM_LONG_CLICK_INVITE_INDEX:
								JSONArray uids = new JSONArray();
								uids.put(entityObj.getUid());
								loadFriend(uids);
							break;
						case ITEM_LONG_CLICK_SHOW_INDEX:
								 Intent intent = new Intent(
										 LoadFriendActivity.this,
										 WeiboFriendDetialActivity.class);
								 // The detail screen receives the whole FriendBoundAccount as an
								 // extra, so the entity must be serializable or parcelable for
								 // putExtra to accept it.
								 intent.putExtra("action_type", "FriendDetail");
								 intent.putExtra("FriendBoundAccount",
										 entityObj);
								 LoadFriendActivity.this.startActivity(intent);
								
							break;
						}
						
					}
				}).setTitle(getResources().getString(R.string.operation))
				.show();
		
		// Consumed, so releasing the finger does not also tick the row.
		return true;

	}

	public void onClick(View v) {
		if (v.getId() == R.id.invitebtn_back) {
			LoadFriendActivity.this.finish();

		} else if (v.getId() == R.id.invitebtn_sumbit) {
			// Submit is blocked when there is no network at all, or when the current link is
			// mobile and the account does not allow mobile data. Only then are ticked friends
			// sent.
			if (!application.getNetworkMgr().isNetworkAvailableNow()) {
				Toast.makeText(LoadFriendActivity.this,
						this.getResources().getString(R.string.network_disconnect_msg), Toast.LENGTH_LONG)
						.show();
			} else if (!application.getAccountMgr()
					.getQzIfAllowBaseNetwork()
					&& application.getNetworkMgr()
							.getCurrNetworkType() == ConnectivityManager.TYPE_MOBILE) {
				Toast.makeText(LoadFriendActivity.this,
						this.getResources().getString(R.string.network_mobile_disconnect_msg), Toast.LENGTH_LONG)
						.show();
			} else {
				this.loadFriend();
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The checkbox view is flipped immediately for visual feedback. The adapter map is updated
		// too, because row views are recycled and the map is what loadFriend reads.
		CheckBox cb = (CheckBox) view.findViewById(R.id.widget_checkbox);
		boolean ischecked = cb.isChecked();
		cb.setChecked(!ischecked);
		FriendBoundAccount entityObj = (FriendBoundAccount) this.friendAdapter
				.getItem(position);
		this.friendAdapter.setCheckIfMap(entityObj, !ischecked);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_load, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;

		if (item.getItemId() == R.id.menu_check_all) {

			// Changes the whole check map, then notifyDataSetChanged redraws visible checkboxes to
			// match.
			this.friendAdapter.setCheckAll(true);
			this.friendAdapter.notifyDataSetChanged();

		} else if (item.getItemId() == R.id.menu_invite) {
			if (!application.getNetworkMgr().isNetworkAvailableNow()) {
				Toast.makeText(LoadFriendActivity.this,
						this.getResources().getString(R.string.network_disconnect_msg), Toast.LENGTH_LONG)
						.show();
			} else if (!application.getAccountMgr()
					.getQzIfAllowBaseNetwork()
					&& application.getNetworkMgr()
							.getCurrNetworkType() == ConnectivityManager.TYPE_MOBILE) {
				Toast.makeText(LoadFriendActivity.this,
						this.getResources().getString(R.string.network_mobile_disconnect_msg), Toast.LENGTH_LONG)
						.show();
			} else {
				this.loadFriend();
			}

		} else if (item.getItemId() == R.id.menu_check_cancel) {
			this.friendAdapter.setCheckAll(false);
			this.friendAdapter.notifyDataSetChanged();
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	/**
	 * Collects uids whose map value is true. For example, {A:true, B:false, C:true} gives [A.uid,
	 * C.uid]. The activity sends and closes only when at least one friend is ticked; with none
	 * ticked nothing happens.
	 */
	private void loadFriend() {
		JSONArray uids = new JSONArray();
		for (Map.Entry<FriendBoundAccount, Boolean> entityMap : this.friendAdapter
				.getCheckIfMap().entrySet()) {
			if (entityMap.getValue()) {
				uids.put(entityMap.getKey().getUid());
			}
		}
		if (uids.length() > 0) {
			this.sinaUserMgr.sendLoad(uids);
			this.finish();
		}
	}
	
	/**
	 * Single-friend variant used by the long-press menu; it skips empty arrays and does not finish
	 * the activity.
	 */
	private void loadFriend(JSONArray uids) {
		if (uids.length() > 0) {
			this.sinaUserMgr.sendLoad(uids);
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the listener stops SinaUserMgr from calling into a destroyed activity and its
		// handler.
		sinaUserMgr.setSinaUserMgrListener(null);
		if(myProgressDialog!=null&&myProgressDialog.isShowing()){
			myProgressDialog.cancel();
			myProgressDialog.dismiss();
		}
		super.onDestroy();

	}
}
