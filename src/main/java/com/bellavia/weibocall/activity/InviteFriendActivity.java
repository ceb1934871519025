/*
 * Loads the user's Sina friends through SinaUserMgr and shows them as a checkable list. The user
 * can invite the checked friends, or long-press one friend to invite or view them. onCreate
 * registers an inner Listener, asks for the friend data and posts MSG_WHAT_GETDATA to show a
 * progress dialog. When the data returns, changeData replaces friendBoundAccountList and posts
 * MSG_WHAT_GETDATA_END, which closes the dialog and refreshes the adapter. Inviting is gated on
 * network state and builds ';'-joined names and uids for SendFriendInviteActivity. onDestroy
 * unregisters the listener and closes any open dialog.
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

public class InviteFriendActivity extends QzBaseListActivity implements  AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener{
	
	/**
	 * These are the message codes for mHandler. GETDATA shows the progress dialog, and GETDATA_END
	 * hides it and refreshes the list.
	 */
	public static final int MSG_WHAT_GETDATA = 0;
	public static final int MSG_WHAT_GETDATA_END = 1;

	/**
	 * These are positions in R.array.invite_opt_items, because the dialog passes the tapped item's
	 * index as "which". They must follow that array's order.
	 */
	private static final int ITEM_LONG_CLICK_INVITE_INDEX = 0;
	private static final int ITEM_LONG_CLICK_SHOW_INDEX = 1;
	Listener listener;    // 内部类

	/**
	 * 确定按钮
	 */
	Button invitebtn_sumbit;
	/**
	 * 返回主界面按钮
	 */
	Button invitebtn_back;
	/**
	 * 标题栏
	 */
	TextView inviteTitle;
	/**
	 * Android搜索控件
	 */
	EditText contact_searchText;
	/**
	 * 邀请适配器
	 */
	InviteFriendAdapter friendAdapter;
	/**
	 * 蒙版提示窗
	 */
	MyProgressDialog myProgressDialog;
	/**
	 * listview控件
	 */
	ListView listView;
	SinaUserMgr sinaUserMgr;
	UCPhoneApp application;

	/**
	 * The adapter receives this same list object, so changeData updates the rows by refilling it
	 * in place.
	 */
	List<FriendBoundAccount> friendBoundAccountList = new ArrayList<FriendBoundAccount>();
	/**
	 * 修改界面数据的Handler
	 */

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// UI changes from the manager callbacks go through this handler. The dialog and the
			// adapter are touched only where the handler processes its messages.
			switch (msg.what) {
			case MSG_WHAT_GETDATA:
				myProgressDialog.show();
				break;
			case MSG_WHAT_GETDATA_END:
				// The dialog may already be closed, because the user can cancel it or the END
				// message can arrive more than once. The isShowing check keeps this step from
				// running on a dialog that is not shown.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.cancel();
					myProgressDialog.dismiss();
				}
				friendAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private void changeData(RetMsg ret) {
		// Only a "success" result replaces the list, and the object is cast to a
		// FriendBoundAccount list. Any other result keeps the old rows, but END is still sent so
		// the progress dialog does not stay open.
		if (ret.getMsgType().equals("success")) {
			/**
			 * 加载成功刷新邀请页面
			 */
			friendBoundAccountList.clear();
			friendBoundAccountList.addAll((List<FriendBoundAccount>) ret
					.getObject());
			friendAdapter.resetList(friendBoundAccountList);
		}
		mHandler.sendEmptyMessage(MSG_WHAT_GETDATA_END);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friend_main);
		application = (UCPhoneApp) this.getApplication();
		myProgressDialog = new MyProgressDialog(this, R.style.progressStyle,
				getResources().getString(R.string.load_sina_friend_data));
		myProgressDialog.setCancelable(true);// 将progressDialog设为可撤销
		sinaUserMgr = ((UCPhoneApp) this.getApplication()).getSinaUserMgr();
		listener = new Listener();
		// The listener is registered before the request, so the reply has a receiver. onDestroy
		// clears it again.
		sinaUserMgr.setSinaUserMgrListener(listener);
		sinaUserMgr.getInviteSinaFriends();
		// The dialog is shown through the handler and not directly, which keeps the show and the
		// later hide in one message order.
		mHandler.sendEmptyMessage(MSG_WHAT_GETDATA);
		
		// 初期化页面元素控件
		invitebtn_back = (Button) findViewById(R.id.invitebtn_back);
		// 确认按钮
		invitebtn_sumbit = (Button) findViewById(R.id.invitebtn_sumbit);
		// 搜索框与listView
		contact_searchText = (EditText) findViewById(R.id.contact_searchText);
		listView = (ListView) findViewById(android.R.id.list);

		listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[] { 0xFFC3C3C3, 0xFFC3C3C3 }));
		listView.setDividerHeight(1);
		inviteTitle = (TextView) findViewById(R.id.inviteTitle);
		invitebtn_back.setOnClickListener(this);
		invitebtn_sumbit.setOnClickListener(this);
		
		inviteTitle.setText(getResources().getString(R.string.invite));
		friendAdapter = new InviteFriendAdapter(this, friendBoundAccountList);
		friendAdapter.resetList(friendBoundAccountList);
		listView.setAdapter(friendAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The row's account is read once and captured for the dialog's click handler.
		final FriendBoundAccount entityObj = (FriendBoundAccount) friendAdapter.getItem(position);
		new AlertDialog.Builder(this).setItems(R.array.invite_opt_items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case ITEM_LONG_CLICK_INVITE_INDEX:
							Intent intent = new Intent(
									InviteFriendActivity.this,
									SendFriendInviteActivity.class);
							// A single-friend invite uses the same extras keys as the batch
							// invite. The uid goes under "numbers", and the values here have no
							// trailing ';'.
							intent.putExtra("names", entityObj.getName());
							intent.putExtra("numbers", entityObj.getUid());
							startActivity(intent);
							break;
						case ITEM_LONG_CLICK_SHOW_INDEX:
							Intent detailIntent = new Intent(
									InviteFriendActivity.this,
									WeiboFriendDetialActivity.class);
							detailIntent.putExtra(
									"action_type",
									"FriendDetail");
							detailIntent.putExtra("FriendBoundAccount",
									entityObj);
							startActivity(detailIntent);
							break;
						default:
							break;
						}
					}
				}).setTitle(getResources().getString(R.string.operation)).show();
		// Consumed, so releasing the finger does not also tick the row.
		return true;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.invitebtn_back) {
			finish();
		} else if (v.getId() == R.id.invitebtn_sumbit) {
			// There are three outcomes. With no connection, a toast is shown. With the
			// base-network permission off while on a mobile connection, a different toast is
			// shown. Otherwise the invite goes ahead.
			if (!application.getNetworkMgr().isNetworkAvailableNow()) {
				Toast.makeText(
						InviteFriendActivity.this,
						InviteFriendActivity.this
								.getResources()
								.getString(R.string.network_disconnect_msg),
						Toast.LENGTH_LONG).show();
			} else if (!application.getAccountMgr().getQzIfAllowBaseNetwork()
					&& application.getNetworkMgr().getCurrNetworkType() == ConnectivityManager.TYPE_MOBILE) {
				Toast.makeText(
						InviteFriendActivity.this,
						getResources().getString(
								R.string.network_mobile_disconnect_msg),
						Toast.LENGTH_LONG).show();
			} else {
				inviteFriend();
			}

		}
	}

	/**
	 * 从ListView中点击到指定的item来保存CheckBox的状态
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both the visible checkbox and the adapter's map are set to the new value, because
		// inviteFriend reads only the map.
		CheckBox cb = (CheckBox) view.findViewById(R.id.widget_checkbox);
		boolean ischecked = cb.isChecked();
		cb.setChecked(!ischecked);

		// 记录CheckBox的状态
		FriendBoundAccount entityObj = (FriendBoundAccount) friendAdapter.getItem(position);
		friendAdapter.setCheckIfMap(entityObj, !ischecked);
		return;
	
	}
	/**
	 * 设置菜单对象
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_check, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * 处理菜单选择
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_check_all) {
			friendAdapter.setCheckAll(true);
			friendAdapter.notifyDataSetChanged();
			return true;
		} else if (item.getItemId() == R.id.menu_invite) {
			// This repeats the submit button's network checks. If either check fails, no true is
			// returned here, and the method falls through to the super call.
			if (!application.getNetworkMgr().isNetworkAvailableNow()) {
				Toast.makeText(
						InviteFriendActivity.this,
						InviteFriendActivity.this
								.getResources()
								.getString(R.string.network_disconnect_msg),
						Toast.LENGTH_LONG).show();
			} else if (!application.getAccountMgr().getQzIfAllowBaseNetwork()
					&& application.getNetworkMgr().getCurrNetworkType() == ConnectivityManager.TYPE_MOBILE) {
				Toast.makeText(
						InviteFriendActivity.this,
						getResources().getString(
								R.string.network_mobile_disconnect_msg),
						Toast.LENGTH_LONG).show();
			} else {
				inviteFriend();
				return true;
			}
		} else if (item.getItemId() == R.id.menu_check_cancel) {
			friendAdapter.setCheckAll(false);
			friendAdapter.notifyDataSetChanged();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each checked friend adds its name and uid with a ';' after it. Uids 11 and 22 give "11;22;".
	 */
	private void inviteFriend() {
		String names = "";
		String uids = "";
		Map<FriendBoundAccount, Boolean> checkMap = friendAdapter
				.getCheckIfMap();
		for (Map.Entry<FriendBoundAccount, Boolean> entityMap : checkMap
				.entrySet()) {
			if (entityMap.getValue()) {
				names += entityMap.getKey().getName() + ";";
				uids += entityMap.getKey().getUid() + ";";
			}
		}
		// Only the uid string is checked. When nothing is checked it is empty and no activity is
		// started.
		if (uids.length() > 0) {
			Intent intent = new Intent(InviteFriendActivity.this,
					SendFriendInviteActivity.class);
			intent.putExtra("names", names);
			intent.putExtra("numbers", uids);
			startActivity(intent);
		}

	}
	
	/**
	 * The listener is cleared first, so no later manager callback reaches this activity's handler
	 * or adapter.
	 */
	protected void onDestroy() {
		//当销毁的时候将sinaUserMgr中的listener设置为null
		sinaUserMgr.setSinaUserMgrListener(null);
		
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.cancel();
			myProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 根据返回的Ret修改UI
	 */
	class Listener implements SinaUserMgrListener {

		@Override
		public void returnFriendBoundListData(RetMsg ret) {
			changeData(ret);
		}
		@Override
		public void returnFriendBoundHeadImage() {
			// A head image arriving only sends the END message. That closes any open dialog and
			// redraws the rows, which leaves the adapter to show the new image.
			mHandler.sendEmptyMessage(MSG_WHAT_GETDATA_END);
		}
	}
}
