/*
 * Shows the call history with one contact and the actions available for that contact. onCreate
 * reads the contact's extras, registers the inner Listener with the app's CalllogMgr, builds the
 * views, shows the progress dialog and asks the manager for the records. The returnCalllogs
 * callback feeds changeData, which refills calllogsList, sizes the list container and posts a
 * message that refreshes the adapter and hides the dialog. Tapping the footer asks for the records
 * again with showAll set, and long-press deletion goes through the same manager. doFinishThing,
 * reached from the back button, the delete path and onDestroy, unregisters the listener and
 * detaches the header and footer.
 */
package com.bellavia.weibocall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellavia.uc.entity.Calllogs;
import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.listener.CalllogMgrListener;
import com.bellavia.uc.manager.CalllogMgr;
import com.bellavia.ucphone.widgets.RoundedRectListView;
import com.bellavia.util.PxDipChangeUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.CallLogAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.widgets.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalllogContactDetailActivity extends QzBaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
	UCPhoneApp qzWeiBoCallApp;
	CalllogMgr calllogMgr; // 通话记录管理器

	/**
	 * Set by the footer click; once true, changeData keeps every record instead of only the first
	 * three and drops the footer.
	 */
	boolean showAll = false; // 是否显示所有记录

	// 设置长按删除选项
	private static final int ITEM_LONG_CLICK_DELETE_INDEX = 0;

	RelativeLayout inviteLayout; // 邀请及发信息layout
	RelativeLayout addContactLayout; // 添加通讯录

	Listener listener;

	String name;
	String lineNumber;

	View footview;
	View headview;
	TextView headTextview;
	/**
	 * Row height in pixels; onCreate sets it from 48dp, but changeData overwrites it with 45dp
	 * before sizing the list container.
	 */
	int px = 0;

	Button freeCallBtn; // 免费通话工能button
	Button freeMnsBtn; // 免费短信功能button
	Button inviteBtn; // 邀请好友功能btn
	Button addContactBtn; // 添加好友btn

	Button btnBack; // 返回button
	ImageView headImage; // 好友头像
	TextView nameText; // 好友昵称
	Button btnDetail; // 查看好友详情

	LinearLayout qzCallLayout; // 圈子邀请功能layout
	LinearLayout calllogLayout; // 通话记录功能layout

	String StrangerContact; // 陌生人Key
	String calllogsIds; // 查询记录标识

	/**
	 * Contact id from the intent; an empty or absent value selects the plain-number call path in
	 * onClick, and a match with the secretary_qzid string selects the secretary avatar.
	 */
	String qzID;

	MyProgressDialog myProgressDialog;

	protected RoundedRectListView calllogListView;
	protected CallLogAdapter callLogAdapter; // 通话记录适配器

	List<Map<String, Object>> qznumberList = new ArrayList<Map<String, Object>>(); // 通讯录list

	/**
	 * Rows actually displayed: this same list object is handed to the adapter in initView and
	 * refilled in place by changeData, so the adapter is only notified, never rebuilt.
	 */
	List<Calllogs> calllogsList = new ArrayList<Calllogs>(); // 类型记录

	private static final int MSG_WHAT_MNS_SHOW_PROGRESS = 0; // 显示对话框
	private static final int MSG_WHAT_MNS_HIDEN_PROGRESS = 1; // 关闭对话框

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, which is the
	 * main thread, so both messages are handled there; changeData and the delete dialog post the
	 * hide message here rather than touching the adapter and dialog directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_WHAT_MNS_SHOW_PROGRESS:
				myProgressDialog.show();
				break;
			case MSG_WHAT_MNS_HIDEN_PROGRESS:
				// The refresh runs before the isShowing check, so the list redraws even when the
				// dialog is already closed, as on the delete path.
				callLogAdapter.notifyDataSetChanged();
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.cancel();
					myProgressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllog_contact_detail_card);
		px = PxDipChangeUtil.dpToPx(48, CalllogContactDetailActivity.this);

		// Key passed to CalllogMgr.getCalllogs to fetch this contact's records, both here and from
		// the footer click.
		calllogsIds = getIntent().getStringExtra("anasisd_id");
		StrangerContact = getIntent().getStringExtra("StrangerContact");

		qzID = getIntent().getStringExtra("qzID");
		name = getIntent().getStringExtra("name");
		lineNumber = getIntent().getStringExtra("lineNumber");

		myProgressDialog = new MyProgressDialog(CalllogContactDetailActivity.this, R.style.progressStyle, "");

		qzWeiBoCallApp = (UCPhoneApp) getApplication();

		listener = new Listener();

		calllogMgr = qzWeiBoCallApp.getCalllogMgr();
		// Registered before getCalllogs is called below so the returnCalllogs answer has a
		// receiver; doFinishThing clears it again.
		calllogMgr.setCalllogDetialListener(listener);

		// initView must come first: it looks up the views initData uses and sets default
		// visibilities that initData then overrides for each contact type.
		initView();
		initData();

		// The dialog shown here is hidden only when changeData posts the hide message after the
		// records arrive.
		handler.sendEmptyMessage(MSG_WHAT_MNS_SHOW_PROGRESS);

		calllogMgr.getCalllogs(calllogsIds);

	}

	// 初始化view
	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		headImage = (ImageView) findViewById(R.id.head_image);
		nameText = (TextView) findViewById(R.id.name_text);
		btnDetail = (Button) findViewById(R.id.btn_detail);

		addContactLayout = (RelativeLayout) findViewById(R.id.addContactLayout);
		addContactBtn = (Button) findViewById(R.id.addContact_btn);

		qzCallLayout = (LinearLayout) findViewById(R.id.qzCallLayout);
		calllogLayout = (LinearLayout) findViewById(R.id.calllogLayout);

		addContactBtn.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnDetail.setOnClickListener(this);
		// Hidden by default; initData shows it for saved contacts and for strangers whose name
		// differs from their number.
		qzCallLayout.setVisibility(View.GONE);

		freeCallBtn = (Button) findViewById(R.id.free_call_btn);
		freeCallBtn.setOnClickListener(this);

		freeMnsBtn = (Button) findViewById(R.id.free_mns_btn);
		freeMnsBtn.setOnClickListener(this);

		calllogLayout.setVisibility(View.VISIBLE);
		btnDetail.setVisibility(View.VISIBLE);
		addContactLayout.setVisibility(View.VISIBLE);

		inviteLayout = (RelativeLayout) findViewById(R.id.inviteLayout);
		inviteBtn = (Button) findViewById(R.id.invite_btn);
		inviteBtn.setOnClickListener(this);

		calllogListView = (RoundedRectListView) findViewById(R.id.calllogList);
		footview = LayoutInflater.from(this).inflate(R.layout.call_log_footview, null, false);
		headview = LayoutInflater.from(this).inflate(R.layout.call_log_headview, null, false);
		headTextview = (TextView) headview.findViewById(R.id.calltype);

		// The footer fetches the full record set again rather than reusing the earlier result;
		// changeData then shows everything and removes this footer.
		footview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showAll = true;
				handler.sendEmptyMessage(MSG_WHAT_MNS_SHOW_PROGRESS);
				calllogMgr.getCalllogs(calllogsIds);
			}
		});

		calllogListView.setOnItemLongClickListener(this);
		calllogListView.addHeaderView(headview);
		// The footer is added as not selectable, and the header sits at position 0, which
		// onItemLongClick relies on when it subtracts one.
		calllogListView.addFooterView(footview, null, false);
		initCallLogAdapter(calllogsList);
	}

	/**
	 * 初始化适配器
	 */
	protected void initCallLogAdapter(List<Calllogs> calllogs) {
		callLogAdapter = new CallLogAdapter(CalllogContactDetailActivity.this, calllogs);
		calllogListView.setAdapter(callLogAdapter);
	}

	// 当数据发生变化时
	private void changeData(List<Calllogs> calllogs) {
		calllogsList.clear();
		// The header text counts every record received, not just the rows shown.
		headTextview.setText(getResources().getString(R.string.call_log_headview_text,
				String.valueOf(calllogs.size())));

		// Example: 5 records without showAll keep the first 3 and the footer; 2 records, or any
		// count once showAll is set, show all of them and remove the footer.
		if (calllogs.size() <= 3 || showAll) {
			calllogsList.addAll(calllogs);
			if (calllogListView.getFooterViewsCount() > 0) {
				calllogListView.removeFooterView(footview);
			}
		} else {
			calllogsList.addAll(calllogs.subList(0, 3));
		}
		px = PxDipChangeUtil.dpToPx(45, CalllogContactDetailActivity.this);
		LinearLayout.LayoutParams calllogListPara = (LinearLayout.LayoutParams) calllogLayout.getLayoutParams();
		// Height = 45dp × (shown rows + footers + headers): 5 records collapsed give 3 + 1 + 1 = 5
		// rows, and expanded give 5 + 0 + 1 = 6 rows, because the footer count is read after any
		// removal.
		calllogListPara.height = px * (calllogsList.size() + calllogListView.getFooterViewsCount() + calllogListView.getHeaderViewsCount());
		calllogListPara.width = LinearLayout.LayoutParams.FILL_PARENT;
		calllogLayout.setLayoutParams(calllogListPara);
		handler.sendEmptyMessage(MSG_WHAT_MNS_HIDEN_PROGRESS);
	}

	// 初始化页面数据
	private void initData() {
		nameText.setText(name);

		// Strangers lose the detail, invite and add-contact sections; a stranger whose name equals
		// the number gets no call section at all, while other strangers get the call section with
		// SMS disabled.
		if (StrangerContact.equals("YES")) {
			btnDetail.setVisibility(View.GONE);
			inviteLayout.setVisibility(View.GONE);
			addContactLayout.setVisibility(View.GONE);
			if (name.equals(lineNumber)) {
				qzCallLayout.setVisibility(View.GONE);
			} else {
				qzCallLayout.setVisibility(View.VISIBLE);
				setFreeMnsBtn();
			}
		} else {
			// Saved contacts: the call and SMS section is shown, and the invite and add-contact
			// sections are hidden.
			addContactLayout.setVisibility(View.GONE);
			inviteLayout.setVisibility(View.GONE);
			qzCallLayout.setVisibility(View.VISIBLE);
		}

		// Calling equals on the resource string keeps a null qzID from failing here; the secretary
		// account gets its own bitmap, and everyone else starts with the default avatar.
		if (getResources().getString(R.string.secretary_qzid).equals(qzID)) {
			headImage.setImageBitmap(qzWeiBoCallApp.getFriendMgr().getSecretaryUserBitmap());
		} else {
			headImage.setImageBitmap(qzWeiBoCallApp.getDefaultDetailBitmap());
		}

		// Only a qzID that FriendMgr knows gets its profile image bound to the avatar view, with
		// the default bitmap also passed in.
		Friend friend = qzWeiBoCallApp.getFriendMgr().getFriendByQzId(qzID);
		if (friend != null) {
			qzWeiBoCallApp.getFriendMgr().bindImageView(headImage, friend.getAddrUid(), friend.getProfileImageUrl(),
					qzWeiBoCallApp.getDefaultDetailBitmap(), true);
		}
	}

	/**
	 * Callback object registered with CalllogMgr; only returnCalllogs does any work, forwarding
	 * each result set to changeData.
	 */
	public class Listener implements CalllogMgrListener {
		public void returnCalllogData() {
		}

		public void returnCalllogs(List<Calllogs> calllogList) {
			changeData(calllogList);
		}
	}

	// 主动关闭页面时善手事后
	public void doFinishThing() {
		// Clears the listener that onCreate set, before the list is emptied and nulled below.
		calllogMgr.setCalllogDetialListener(null);
		if (calllogListView.getHeaderViewsCount() > 0) {
			calllogListView.removeHeaderView(headview);
		}
		if (calllogListView.getFooterViewsCount() > 0) {
			calllogListView.removeFooterView(footview);
		}
		// onDestroy calls this method again after the back button or delete path already did, so
		// this null check guards that second pass.
		if (calllogsList != null) {
			calllogsList.clear();
			calllogsList = null;
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			doFinishThing();
		} else if (v.getId() == R.id.addContact_btn) {
			Intent snedIntent = new Intent(CalllogContactDetailActivity.this, SendInviteMnsActivity.class);
			snedIntent.putExtra("name", nameText.getText().toString());
			snedIntent.putExtra("qzId", qzID);
			startActivity(snedIntent);
		} else if (v.getId() == R.id.btn_detail) {
			Intent intent = new Intent(CalllogContactDetailActivity.this, FriendDetailActivity.class);
			intent.putExtra("qzId", qzID);
			startActivity(intent);
		} else if (v.getId() == R.id.invite_btn) {
			Intent intent = new Intent(CalllogContactDetailActivity.this, SendInviteActivity.class);
			intent.putExtra("names", nameText.getText().toString());
			intent.putExtra("numbers", qzID);
			startActivity(intent);
		} else if (v.getId() == R.id.free_call_btn) {
			// Without a qzID, the call goes to lineNumber with the name; with one, the manager
			// places the call by qzID alone.
			if (TextUtils.isEmpty(qzID)) {
				qzWeiBoCallApp.getCallMgr().makeCall(lineNumber, qzID, name, CalllogContactDetailActivity.this);
			} else {
				qzWeiBoCallApp.getCallMgr().makeCallByCallerQzId(qzID, CalllogContactDetailActivity.this);
			}

		} else if (v.getId() == R.id.free_mns_btn) {
			Intent intent = new Intent(
					CalllogContactDetailActivity.this,
					TalkMessageActivity.class);
			intent.putExtra("sessionUid", qzID);
			intent.putExtra("name", name);
			startActivity(intent);

		}
	}

	// 响应点击通话记录事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	// 响应删除历史联系人操作
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Position 0 is the header row, so it is skipped, and other positions map to adapter index
		// position - 1.
		if (position != 0) {
			final Calllogs calllogs = (Calllogs) callLogAdapter.getItem(position - 1);
			new AlertDialog.Builder(this).setItems(R.array.record_opt_items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case ITEM_LONG_CLICK_DELETE_INDEX:
								calllogMgr.removeCalllogs(calllogs, calllogsList);
								// If calllogsList holds a single entry after removeCalllogs, the
								// page closes; otherwise the hide message refreshes the list.
								if (calllogsList.size() == 1) {
									CalllogContactDetailActivity.this.doFinishThing();
								} else {
									handler.sendEmptyMessage(MSG_WHAT_MNS_HIDEN_PROGRESS);
								}
								break;
							}
						}
					}).setTitle(getResources().getString(R.string.operation)).show();
		}

		// Returning false leaves the long press unconsumed.
		return false;
	}

	protected void onDestroy() {
		doFinishThing();
		super.onDestroy();
	}

	// 设置免费短信的不可点状态
	private void setFreeMnsBtn() {
		freeMnsBtn.setTextColor(getResources().getColor(R.color.text_gray));
		Drawable drawable = getResources().getDrawable(R.drawable.send_mns_off);
		// setCompoundDrawables draws with whatever bounds the drawable already has, so the off
		// icon is sized to 25dp square first.
		drawable.setBounds(0, 0, PxDipChangeUtil.dpToPx(25, CalllogContactDetailActivity.this), PxDipChangeUtil.dpToPx(25, CalllogContactDetailActivity.this));
		freeMnsBtn.setCompoundDrawables(drawable, null, null, null);
		// Besides greying the text and icon, the button stops taking clicks.
		freeMnsBtn.setClickable(false);
	}

}
