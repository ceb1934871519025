/*
 * Shows one friend's detail card. onCreate resolves the Friend from the intent, either as a
 * serialized Friend or as a qzId looked up through FriendMgr, and decides whether the person is a
 * stranger; it then fills in the name, avatar and bound-account list. Button clicks either open
 * other screens or post message codes to the handler. For renaming or removal, the handler opens a
 * SystemAlertDialog that is given the handler and a follow-up code; the follow-up code is what
 * calls FriendMgr. FriendMgr reports back through MgrResultListener, registered in onResume, which
 * closes the progress dialog, shows a toast and refreshes the screen.
 */
package com.bellavia.weibocall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellavia.uc.entity.ContactUser;
import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.entity.FriendBoundAccount;
import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.listener.FriendMgrListener;
import com.bellavia.uc.manager.FriendMgr;
import com.bellavia.util.AsyncImageLoader;
import com.bellavia.util.ImageUtil;
import com.bellavia.util.PxDipChangeUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.FriendDetailWeiboAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.widgets.MyProgressDialog;
import com.bellavia.weibocall.widgets.SystemAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友详细信息界面
 * 
 * 
 */
public class FriendDetailActivity extends QzBaseActivity implements OnItemClickListener,OnClickListener {
	UCPhoneApp application;
	FriendMgr friendMgr;
	Friend friend;
	TextView nameText;
	ImageView headImage;
	LinearLayout weiboListLayout, qzCallLayout;
	ListView weiboListView;
	RelativeLayout alertLayout, inviteLayout;
	SystemAlertDialog systemAlertDialog;
	FriendDetailWeiboAdapter weiboaAdapter;
	Button editfriend, freeCallBtn, freeMnsBtn, invite_btn, delFriendBtn,
			btnBack, btnUpdateRemark, cancalBtn;
	/**
	 * True only when a Friend object came in the intent but FriendMgr has no friend with its qzId;
	 * initView uses it to swap the call/message block for the invite block.
	 */
	Boolean isStranger;
	/**
	 * Ends up as the qzId of the resolved (or empty) Friend; the handler uses it for remark and
	 * removal calls and the listener uses it to reload the friend.
	 */
	String qzId = "";
	MyProgressDialog dialog;

	/**
	 * Created once on the first onResume and reused, so the same instance is re-registered with
	 * FriendMgr each time the screen comes back.
	 */
	MgrResultListener mgrResultListener;
	/**
	 * The *_ALERT_WHAT codes only open a confirmation dialog. That dialog is handed
	 * UPDATE_REMARK_WHAT or REMOVE_FRIEND_WHAT, and those codes perform the FriendMgr request.
	 */
	private static final int SHOW_PROGRESS_WHAT = 1;
	private static final int CLOSE_PROGRESS_WHAT = 2;
	private static final int UPDATE_REMARK_WHAT = 3;
	private static final int REMOVE_FRIEND_WHAT = 4;
	private static final int REMOVE_FRIEND_ALERT_WHAT = 5;
	private static final int UPDATE_REMARK_ALERT_WHAT = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_detail_card);
		dialog = new MyProgressDialog(this, R.style.progressStyle, "");
		dialog.setCancelable(true);
		application = (UCPhoneApp)getApplication();
		friendMgr = application.getFriendMgr();
		
		qzId = getIntent().getStringExtra("qzId");
		friend = (Friend) getIntent().getSerializableExtra("Friend");
		// With no Friend extra the person is treated as a known friend and looked up by qzId. With
		// a Friend extra, they count as a stranger unless FriendMgr already holds that qzId.
		if (friend == null) {
			isStranger = false;
			if (!TextUtils.isEmpty(qzId)) {
				friend = friendMgr.getFriendByQzId(qzId);
				
			}
		} else {
			isStranger = true;
			qzId = friend.getQzId();
			if (friendMgr.getFriendByQzId(friend.getQzId()) != null) {
				isStranger = false;
			}
		}

		// initView reads isStranger and the qzId (from the intent, or the Friend passed in), so it
		// must run after both are set and before qzId is replaced below.
		initView();
		// Replaces the drawable set in initView with the app's default detail bitmap until
		// bindImageView supplies the real avatar.
		headImage.setImageBitmap((application).getDefaultDetailBitmap());
		if (friend != null) {
			nameText.setText(friend.getName());
			friendMgr.bindImageView(headImage, friend.getAddrUid(),
					friend.getProfileImageUrl(),
					((UCPhoneApp)getApplication()).getDefaultDetailBitmap(), true);
			
			List<FriendBoundAccount> boundAccountList = friend
					.getBoundAccountList();
			// An empty or null account list leaves weiboListLayout at its layout size, with no
			// adapter attached.
			if (boundAccountList != null && boundAccountList.size() > 0) {
				initWeiboList(boundAccountList);
			}
		}else{
			// Gives later code such as friend.getName() in the click and remark paths a non-null
			// object when no friend could be resolved.
			friend = new Friend();
		}
		// Here qzId is overwritten with the friend's own qzId. For the empty Friend created above,
		// this is whatever a new Friend returns.
		qzId = friend.getQzId();
	}

	/**
	 * 初始化微博列表
	 * 
	 * @param boundAccountList
	 */
	private void initWeiboList(List<FriendBoundAccount> boundAccountList) {
		// Entries are rewritten in place, so the friend's own account list changes too. An "addr"
		// entry with no matching contact keeps only its last four characters visible;
		// "13800001234" (11 chars) becomes seven '*' plus "1234". Names of four or fewer
		// characters are left unchanged.
		for (int i = 0; i < boundAccountList.size(); i++) {
			FriendBoundAccount entity = boundAccountList.get(i);
			if (entity.getType().equals("addr")) {
				String contactId = application
						.getContactMgr()
						.getNumberUidMatchContactIdMap().get(entity.getUid());
				if (TextUtils.isEmpty(contactId)) {
					// 未匹配到联系人时只显示号码后四位
					if (entity.getName().length() > 4) {
						String tempStr = entity.getName().substring(
								entity.getName().length() - 4);
						String temp = "";
						for (int j = 0; j < entity.getName().length() - 4; j++) {
							temp = temp + "*";
						}
						temp = temp + tempStr;
						entity.setName(temp);
					}
				} else {
					// A matched entry becomes "ContactName(number)". The "(" check stops a second
					// pass, such as the one from returnGetBountaccList, from wrapping the name
					// twice.
					if (!entity.getName().contains("(")) {
						ContactUser contactUser = application
								.getContactMgr()
								.getContactUserById(contactId);
						if (contactUser != null
								&& !TextUtils.isEmpty(contactUser.getName())) {
							String phoneNum = entity.getName();
							entity.setName(contactUser.getName() + "("
									+ phoneNum + ")");
						}
					}
				}
			}
		}
		weiboListLayout = (LinearLayout) findViewById(R.id.weiboListLayout);
		// The list container is sized so every row fits: one 60 dp row per account, converted to
		// pixels, plus 10 pixels. Three accounts therefore get three rows' height plus 10.
		int weiboListItemHeigth = PxDipChangeUtil.dpToPx(60, this);
		LayoutParams weiboListPara = (LayoutParams) weiboListLayout
				.getLayoutParams();

		weiboListPara.height = boundAccountList.size() * weiboListItemHeigth
				+ 10;
		weiboListPara.width = LayoutParams.FILL_PARENT;
		weiboListLayout.setLayoutParams(weiboListPara);

		weiboListView = (ListView) findViewById(R.id.weiboList);
		weiboaAdapter = new FriendDetailWeiboAdapter(this, boundAccountList);
		weiboListView.setAdapter(weiboaAdapter);
		weiboListView.setOnItemClickListener(this);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		headImage = (ImageView) findViewById(R.id.head_image);
		headImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.detial_normal));
		nameText = (TextView) findViewById(R.id.name_text);
		delFriendBtn = (Button) findViewById(R.id.del_friend_btn);
		delFriendBtn.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnUpdateRemark = (Button) findViewById(R.id.btn_update_remark);
		btnUpdateRemark.setOnClickListener(this);
		cancalBtn = (Button) findViewById(R.id.alert_nurmal_btn);
		cancalBtn.setOnClickListener(this);
		editfriend = (Button) findViewById(R.id.btn_edit_friend);
		editfriend.setOnClickListener(this);

		freeCallBtn = (Button) findViewById(R.id.free_call_btn);
		freeCallBtn.setOnClickListener(this);
		freeMnsBtn = (Button) findViewById(R.id.free_mns_btn);
		freeMnsBtn.setOnClickListener(this);

		inviteLayout = (RelativeLayout) findViewById(R.id.inviteLayout);
		invite_btn = (Button) findViewById(R.id.invite_btn);
		invite_btn.setOnClickListener(this);

		qzCallLayout = (LinearLayout) findViewById(R.id.qzCallLayout);
		alertLayout = (RelativeLayout) findViewById(R.id.alert_bg_layout);
		alertLayout.setOnClickListener(null);
		// isStranger is a Boolean that onCreate sets on both branches before calling this method.
		if (isStranger) {
			editfriend.setVisibility(View.GONE);
			qzCallLayout.setVisibility(View.GONE);
			inviteLayout.setVisibility(View.VISIBLE);
		} else {
			qzCallLayout.setVisibility(View.VISIBLE);
			inviteLayout.setVisibility(View.GONE);
		}
		// The secretary account, matched by the qzId in R.string.secretary_qzid, never shows the
		// edit button.
		if (!TextUtils.isEmpty(qzId)
				&& qzId.equals(getResources().getString(R.string.secretary_qzid))) {
			editfriend.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_edit_friend) {// 显示编辑框
			alertLayout.setVisibility(View.VISIBLE);
			
		} else if (v.getId() == R.id.del_friend_btn) {// 删除好友
			alertLayout.setVisibility(View.GONE);
			// Removal is not done here; the handler first checks the network and asks for
			// confirmation.
			handler.sendEmptyMessage(REMOVE_FRIEND_ALERT_WHAT);
			
		} else if (v.getId() == R.id.free_call_btn) {
			// 免费电话调用接口
			application.getCallMgr().makeCallByCallerQzId(qzId,this);
			
		} else if (v.getId() == R.id.free_mns_btn) {// 发送消息
			// The chat screen is keyed by qzId as its session uid, with the friend's current name
			// as the title.
			Intent intent = new Intent(this, TalkMessageActivity.class);
			intent.putExtra("sessionUid", qzId);
			intent.putExtra("name", friend.getName());
			this.startActivity(intent);
			
		} else if (v.getId() == R.id.invite_btn) {// 邀请好友
			Intent snedIntent = new Intent(this, SendInviteMnsActivity.class);
			snedIntent.putExtra("qzId", friend.getQzId());
			snedIntent.putExtra("name", nameText.getText().toString());
			this.startActivity(snedIntent);
			
		} else if (v.getId() == R.id.btn_back) {
			System.gc();
			FriendDetailActivity.this.finish();
			
		} else if (v.getId() == R.id.btn_update_remark) {// 修改备注
			alertLayout.setVisibility(View.GONE);
			// Opens a rename dialog prefilled with the current name; the entered text later comes
			// back as UPDATE_REMARK_WHAT.
			handler.sendEmptyMessage(UPDATE_REMARK_ALERT_WHAT);
			
		} else if (v.getId() == R.id.alert_nurmal_btn) {// 取消 编辑框
			alertLayout.setVisibility(View.GONE);
			
		} 
	}

	// 微博列表点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FriendBoundAccount entity = (FriendBoundAccount) weiboaAdapter
				.getItem(position);
		// A '*' in an "addr" name means initWeiboList masked it because no contact matched, so
		// there is no contact page to open.
		if (entity.getType().equals("addr")
				&& !entity.getName().contains("*")) {
			Intent intent = new Intent(FriendDetailActivity.this,
					ContactDetailActivity.class);
			intent.putExtra("ContactId", application.getContactMgr()
					.getNumberUidMatchContactIdMap().get(entity.getUid()));
			this.startActivity(intent);
			
		} else if (entity.getType().equals("sina")) {
			Intent intent = new Intent(this,
					WeiboFriendDetialActivity.class);
			intent.putExtra("action_type", "FriendDetail");
			intent.putExtra("FriendBoundAccount", entity);
			this.startActivity(intent);
			
		} else if (entity.getType().equals("ucms")) {
			Intent intent = new Intent(this,
					WeiboFriendDetialActivity.class);
			intent.putExtra("action_type", "FriendDetail");
			intent.putExtra("FriendBoundAccount", entity);
			this.startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		if(mgrResultListener == null)
			mgrResultListener = new MgrResultListener();
		// Registers before super.onResume so FriendMgr results for this screen, such as remark,
		// removal and bound-account callbacks, reach this activity.
		friendMgr.setResultListener(mgrResultListener);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the edit overlay and only leaves the screen when no overlay is shown.
		if (KeyEvent.KEYCODE_BACK == keyCode) {// 点击的是返回键
			if (alertLayout.isShown()) {
				alertLayout.setVisibility(View.GONE);
				
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 异步加载图片
	class LoadHeadImgTask extends AsyncTask<String, Object, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			String profileImageUrl = params[0];
			Bitmap resultBitmap = null;
			if (!TextUtils.isEmpty(profileImageUrl)) {
				AsyncImageLoader imageLoader = new AsyncImageLoader();
				resultBitmap = imageLoader.loadImageFromUrl(profileImageUrl,
						false);
			}
			return resultBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				Bitmap roundBitmap = ImageUtil.createRoundedCornerBitmap(
						result, 5.0F);
				headImage.setImageBitmap(roundBitmap);

			}
		}
	}

	/**
	 * FriendMgr callbacks for this screen. Each one that handles a request first posts
	 * CLOSE_PROGRESS_WHAT so the waiting dialog goes away whether the call succeeded or not.
	 */
	class MgrResultListener implements FriendMgrListener {
		@Override
		public void returnUpdateFriendRemark(RetMsg ret) {
			handler.sendEmptyMessage(CLOSE_PROGRESS_WHAT);
			if (ret != null && ret.getMsgType().equals("success")) {
				Toast.makeText(
						FriendDetailActivity.this,
						FriendDetailActivity.this.getResources().getString(
								R.string.msg_update_remark_ok),
						Toast.LENGTH_SHORT).show();
				// On success the new remark arrives in the message content and replaces the
				// displayed name.
				nameText.setText(ret.getMsgContent());
			} else {
				Toast.makeText(
						FriendDetailActivity.this,
						FriendDetailActivity.this.getResources().getString(
								R.string.msg_update_remark_failed),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void returnAskForMakeFriend(RetMsg ret) {
		}

		@Override
		public void returnGetBountaccList() {
			handler.sendEmptyMessage(CLOSE_PROGRESS_WHAT);
			// Reloads the friend from FriendMgr by qzId and rebuilds the account list from the
			// fresh data.
			friend = friendMgr.getFriendByQzId(qzId);
			if (friend != null) {
				List<FriendBoundAccount> boundAccountList = friend
						.getBoundAccountList();
				if (boundAccountList != null && boundAccountList.size() > 0) {
					initWeiboList(boundAccountList);
				}
			}
		}

		@Override
		public void returnRemoveFriends(RetMsg ret) {
			handler.sendEmptyMessage(CLOSE_PROGRESS_WHAT);
			if (ret != null && ret.getMsgType().equals("success")) {
				Toast.makeText(
						FriendDetailActivity.this,
						FriendDetailActivity.this.getResources().getString(
								R.string.msg_del_friend_ok), Toast.LENGTH_SHORT)
						.show();
				// After a successful removal the card is closed, since the friend no longer
				// exists.
				FriendDetailActivity.this.finish();
			} else {
				Toast.makeText(
						FriendDetailActivity.this,
						FriendDetailActivity.this.getResources().getString(
								R.string.msg_del_friend_failed),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void returnSearchUsers(RetMsg ret) {
		}

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_WHAT:// 显示等待...
				dialog.show();
				break;
			case CLOSE_PROGRESS_WHAT:// 关闭等待
				// Only closes the dialog while it is showing, so a duplicate close message does
				// nothing.
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
					dialog.dismiss();
				}
				break;
			case UPDATE_REMARK_WHAT:// 修改备注
				String updateRemark = (String) msg.obj;
				// msg.obj carries the text typed into the rename dialog; an empty entry sends no
				// request and shows no progress.
				if (!TextUtils.isEmpty(updateRemark)) {
					dialog.show();
					application.getFriendMgr().updateFriendRemark(qzId, updateRemark);
				}
				break;
			case REMOVE_FRIEND_WHAT:// 删除好友
				// FriendMgr takes a list, so the single qzId is wrapped in a one-element list.
				List<String> removeQzIdList = new ArrayList<String>();
				removeQzIdList.add(qzId);
				friendMgr.removeFriend(removeQzIdList);
				dialog.show();
				break;
			case REMOVE_FRIEND_ALERT_WHAT:// 删除好友ALERT框
				// With no qzId nothing happens. Otherwise the request is refused, with a toast,
				// when no network is available, or when the current network is mobile and the
				// account does not allow mobile data.
				if (!TextUtils.isEmpty(qzId)) {
					if (!((UCPhoneApp) getApplication()).getNetworkMgr()
							.isNetworkAvailableNow()) {
						Toast.makeText(
								FriendDetailActivity.this,
								FriendDetailActivity.this.getResources()
										.getString(
												R.string.network_disconnect_msg),
								Toast.LENGTH_LONG).show();
						return;
					}
					if (!((UCPhoneApp) getApplication()).getAccountMgr()
							.getQzIfAllowBaseNetwork()
							&& ((UCPhoneApp) getApplication())
									.getNetworkMgr().getCurrNetworkType() == ConnectivityManager.TYPE_MOBILE) {
						Toast.makeText(
								FriendDetailActivity.this,
								FriendDetailActivity.this.getResources()
										.getString(
												R.string.network_mobile_disconnect_msg),
								Toast.LENGTH_LONG).show();
						return;
					}
			        new SystemAlertDialog(FriendDetailActivity.this, 
			        		handler, REMOVE_FRIEND_WHAT,
			        		FriendDetailActivity.this.getResources().getString(R.string.del_friend),
			        		FriendDetailActivity.this.getResources().getString(R.string.del_friend_ok),
			        		FriendDetailActivity.this.getResources().getString(R.string.cancel),
			        		FriendDetailActivity.this.getResources().getString(R.string.ok)).show();
		            
				}
				break;
			case UPDATE_REMARK_ALERT_WHAT:// 修改备注
				// Confirmation is given UPDATE_REMARK_WHAT, which the same handler turns into the
				// FriendMgr update.
				new SystemAlertDialog(FriendDetailActivity.this, 
						handler,UPDATE_REMARK_WHAT,
						FriendDetailActivity.this.getResources().getString(R.string.update_remark),
						friend.getName(),
						FriendDetailActivity.this.getResources().getString(R.string.cancel),
						FriendDetailActivity.this.getResources().getString(R.string.ok),true,true).show();
		        
				break;
			}
		}
	};
}
