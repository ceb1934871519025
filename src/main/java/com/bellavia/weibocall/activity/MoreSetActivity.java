/*
 * Builds a settings screen with five lists (own accounts, add friend, invite friend, base
 * settings, other items), a network-status banner and a logout button. onCreate looks up the views
 * and posts the current network state. It then fills each list from maps or strings, with this
 * activity as the item-click listener. Last, it unbinds the stored Sina account if that account
 * lacks an OAuth2 token or its expiry has passed. Row clicks are routed by matching each row's tag
 * text against resource strings, while network events, the logout dialog and the Sina timeout
 * notice all reach the UI through one Handler.
 */
package com.bellavia.weibocall.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellavia.uc.constant.WeiBoCallConstants;
import com.bellavia.uc.entity.FriendBoundAccount;
import com.bellavia.uc.manager.NetworkManager;
import com.bellavia.uc.manager.QzAccountMgr;
import com.bellavia.ucphone.widgets.RoundedRectListView;
import com.bellavia.util.FileUtil;
import com.bellavia.util.PxDipChangeUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.MoresetAddAdapter;
import com.bellavia.weibocall.adapter.MoresetBaseSetAdapter;
import com.bellavia.weibocall.adapter.MoresetWeiboAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.widgets.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreSetActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener,NetworkManager.NetworkChangeEventListener {

	/**
	 * Message codes for the handler below: 0 runs logout, 1 updates the network banner from arg1,
	 * and 2 shows the Sina OAuth timeout toast.
	 */
	protected final static int MSG_LOGIN_OUT_WHAT = 0;

	protected final static int MSG_WHAT_NETWORK_CHANGE = 1;

	/**
	 * Derived from the network code, so it equals 2 and stays distinct from the other two codes.
	 */
	protected final static int MSG_WHAT_SINAOAUTH_TIMEOUT = MSG_WHAT_NETWORK_CHANGE + 1;

	// 我的账号列表布局
	protected LinearLayout weiboListLayout = null;
	// 邀请好友加微博列表布局
	protected LinearLayout inviteWeiboLayout = null;
	// 系统设置列表布局
	protected LinearLayout baseSetListLayout = null;
	// 我的账号列表
	protected RoundedRectListView moresetWeiboList;
	// 加好友列表
	protected RoundedRectListView moresetAddWeiboFriendList;
	// 邀请好友加微博列表
	protected RoundedRectListView moresetInviteWeiboList;
	// 系统设置列表
	protected RoundedRectListView moresetBaseSetList;
	// 其他设置列表
	protected RoundedRectListView moresetOtherSetList;
	// 退出按钮
	protected Button loginOutBtn;

	/*************************Adapter*************************/
	protected MoresetWeiboAdapter weiboAdapter;
	/**
	 * Both the add-friend list and the invite list use this adapter type, fed with maps keyed
	 * "addIco" and "addText".
	 */
	protected MoresetAddAdapter addAdapter;
	protected MoresetAddAdapter inviteAdapter;
	/**
	 * Shared by the base-settings and other-settings lists, each backed by a plain list of display
	 * strings.
	 */
	protected MoresetBaseSetAdapter baseSetAdapter;
	protected MoresetBaseSetAdapter otherSetAdapter;
	/*************************Adapter*************************/

	protected UCPhoneApp application;

	/**
	 * Same object as application.getAccountMgr(), cached in onCreate; later code uses both
	 * references interchangeably.
	 */
	protected QzAccountMgr qzAccountMgr;

	/**
	 * Each map holds "weiboIco", "weiboBtn" ("bind" or "unbind") and "weiboText" for one account
	 * row.
	 */
	protected List<Map<String, String>> weiBoObjects;

	protected List<Map<String, String>> addObjects;

	protected List<Map<String, String>> inviteObjects;

	protected List<String> baseSetobjects;

	protected List<String> otherListObjects;

	/**
	 * Kept so onDestroy can drop the reference; a new dialog is built on every logout click.
	 */
	protected MyAlertDialog myAlertDialog;
	
	// 网络状态提示控件
	protected RelativeLayout moresetNetworkLayout;
	protected ImageView imageTitle;
	protected TextView networkType;
	protected TextView networkSet;
	
	/**
	 * Created during activity construction, so it is bound to the thread that constructs the
	 * activity, the main thread. Listener callbacks and checks post here so that all view changes
	 * happen on that thread.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_OUT_WHAT:
				loginOutThing();
				break;
			case MSG_WHAT_NETWORK_CHANGE:
				// arg1 carries one of the three network codes computed by getNetType or
				// onNetworkChangEvent.
				int NetType = msg.arg1;
				// A fast network hides the banner entirely; both other states show it with a
				// matching icon and text.
				if (NetType == WeiBoCallConstants.NET_TYPE_WIFI_OR_3G) {
					moresetNetworkLayout.setVisibility(View.GONE);
				} else {
					if(NetType == WeiBoCallConstants.NET_TYPE_MOBILE_2G){
						moresetNetworkLayout.setVisibility(View.VISIBLE);
						imageTitle.setBackgroundResource(R.drawable.gd_net_gps_img_b);
						networkType.setText(getResources().getString(R.string.network_type_2g));
					}else{
						networkType.setText(getResources().getString(R.string.network_type_null));
						moresetNetworkLayout.setVisibility(View.VISIBLE);
						imageTitle.setBackgroundResource(R.drawable.gd_net_dial_unable_img_b);
					}
				}
				break;
			case MSG_WHAT_SINAOAUTH_TIMEOUT:
				Toast.makeText(MoreSetActivity.this, MoreSetActivity.this.getResources().getString(R.string.sina_oauth_timeout), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/***********************************
	 *  获取网络状况
	 ***********************************/
	private void getNetType(){
		// Mirrors onNetworkChangEvent but queries the network manager directly, so the banner
		// reflects the state at creation before any change event arrives. Example: network
		// available and getIs2gNet() true gives NET_TYPE_MOBILE_2G.
		int NetType = 0;
		if(!application.getNetworkMgr().isNetworkAvailableNow()){
			NetType = WeiBoCallConstants.NET_UNABLE;
		}else{
			if(application.getNetworkMgr().getIs2gNet()){
				NetType = WeiBoCallConstants.NET_TYPE_MOBILE_2G;
			}else{
				NetType = WeiBoCallConstants.NET_TYPE_WIFI_OR_3G;
			}
		}
		Message message = new Message();
		message.what = MSG_WHAT_NETWORK_CHANGE;
		message.arg1 = NetType;
		// Posted rather than applied directly, so the banner update runs after onCreate returns,
		// once all views are assigned.
		handler.sendMessage(message);
	}
	
	/***********************************
	 * 注销退出执行的方法
	 ***********************************/
	private void loginOutThing() {
		// When the exit-alive flag is false, full logout resets both unread counters to 0,
		// disconnects chat and stops the main service before closing. Otherwise only this screen
		// is finished and the service keeps running.
		if (!qzAccountMgr.getQzExitAliveService())
		{
			application.getAccountMgr().setQzNoCallNumber(0);
			application.getAccountMgr().setQzNoReadMnsNumber(0);
			application.getChatClient().disconnect();
			// 不允许后台运行的情况下，停止主服务
			application.stopMainService();
			finish();
		}
		else
		{
			finish();
		}
	}
	
	/***********************************
	 * 添加网络控件
	 ***********************************/
	private void setNetworkView() {
		// Registering here means onNetworkChangEvent may post messages from now on; onDestroy must
		// remove this listener.
		application.getNetworkMgr().addListener(this);
		moresetNetworkLayout = (RelativeLayout) findViewById(R.id.moreset_network_layout);
		imageTitle = (ImageView) findViewById(R.id.image_title);
		networkType = (TextView) findViewById(R.id.network_type);
		networkSet = (TextView) findViewById(R.id.network_set);
		String networkSetText = getResources().getString(R.string.network_set_text);
		SpannableString sp = new SpannableString(networkSetText);
		// Underlines from the third character to the end, so the resource text must be at least
		// two characters long or setSpan throws.
		sp.setSpan(new UnderlineSpan(), 2, networkSetText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		networkSet.setText(sp);
		// Clicks on this text reach onClick, which opens the system wireless settings.
		networkSet.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreset_main);
		application = (UCPhoneApp) getApplication();
		qzAccountMgr = application.getAccountMgr();
		// Must precede getNetType, because the handler case it triggers writes to the banner views
		// found here.
		setNetworkView();
		// 初始化组件控件获取
		weiboListLayout = (LinearLayout) findViewById(R.id.moreset_weibolist_layout);
		inviteWeiboLayout = (LinearLayout) findViewById(R.id.moreset_inviteWeibo_layout);
		baseSetListLayout = (LinearLayout) findViewById(R.id.moreset_basesetlist_layout);
		moresetWeiboList = (RoundedRectListView) findViewById(R.id.moreset_weiboList);
		moresetAddWeiboFriendList = (RoundedRectListView) findViewById(R.id.moreset_addWeiboFriendList);
		moresetInviteWeiboList = (RoundedRectListView) findViewById(R.id.moreset_inviteWeiboList);
		moresetBaseSetList = (RoundedRectListView) findViewById(R.id.moreset_baseSetList);
		moresetOtherSetList = (RoundedRectListView) findViewById(R.id.moreset_otherSetList);
		loginOutBtn = (Button) findViewById(R.id.login_out_btn);
		loginOutBtn.setOnClickListener(this);
		
		// The two Sina checks run after the menus are built, so the lists reflect the account
		// state read before any unbinding.
		getNetType();
		initMyAccountListMenu();
		initAddFriendMenu();
		initInviteFriendMenu();
		initBaseSettingsMenu();
		initOtherListMenu();
		checkIfSinaOauth2();
		checkSinaExpiresIn();
	}// end onCreate method

	/***********************************
	 * 初始化我的账号列表
	 ***********************************/
	protected void initMyAccountListMenu() {
		// An empty or null UID means no Sina account is bound; then the row shows the
		// no_sina_weibo text, which onItemClick maps to the auth screen.
		String sinaWeiboUid = qzAccountMgr.getQzSinaWeiboUid();
		String sinaWeiboName = this.getResources().getString(
				R.string.no_sina_weibo);
		String weiboBtn = "unbind";
		if (!TextUtils.isEmpty(sinaWeiboUid)) {
			weiboBtn = "bind";
			sinaWeiboName = qzAccountMgr.getQzSinaUserName();
		}

		weiBoObjects = new ArrayList<Map<String, String>>();
		// 本机号码
		Map<String, String> mapAddr = new HashMap<String, String>();
		mapAddr.put("weiboIco", "addr");
		// The phone-number row is always marked "bind"; only the Sina row switches between "bind"
		// and "unbind".
		mapAddr.put("weiboBtn", "bind");
		mapAddr.put("weiboText", qzAccountMgr.getQzRegisterPhoneNumber());
		weiBoObjects.add(mapAddr);
		// sina帐号
		Map<String, String> mapSina = new HashMap<String, String>();
		mapSina.put("weiboIco", "sina");
		mapSina.put("weiboBtn", weiboBtn);
		mapSina.put("weiboText", sinaWeiboName);
		weiBoObjects.add(mapSina);

		// Assumes the layout's params are LinearLayout.LayoutParams; the cast fails otherwise.
		LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) weiboListLayout
				.getLayoutParams();
		// One 60-unit row per entry. With the two rows here, the height is twice dpToPx(60).
		layoutParam.height = weiBoObjects.size()
				* PxDipChangeUtil.dpToPx(60, MoreSetActivity.this);
		layoutParam.width = LinearLayout.LayoutParams.FILL_PARENT;
		weiboListLayout.setLayoutParams(layoutParam);

		weiboAdapter = new MoresetWeiboAdapter(this, weiBoObjects);
		moresetWeiboList.setAdapter(weiboAdapter);
		moresetWeiboList.setOnItemClickListener(this);

	}

	/***********************************
	 * 初始化加好友列表（搜索好友）
	 ***********************************/
	protected void initAddFriendMenu() {
		addObjects = new ArrayList<Map<String, String>>();
		Map<String, String> mapAdd = new HashMap<String, String>();
		// One fixed row whose text, add_weibo_friend, onItemClick matches to open
		// SearchFriendActivity.
		mapAdd.put("addIco", "Add");
		mapAdd.put("addText", this.getResources().getString(
				R.string.add_weibo_friend));
		addObjects.add(mapAdd);
		addAdapter = new MoresetAddAdapter(this, addObjects);
		moresetAddWeiboFriendList.setAdapter(addAdapter);
		moresetAddWeiboFriendList.setOnItemClickListener(this);
	}

	/***********************************
	 * 初始化邀请好友列表
	 ***********************************/
	protected void initInviteFriendMenu() {
		inviteObjects = new ArrayList<Map<String, String>>();
		// The contacts row is always present; a Sina row is added only when a Sina UID is stored.
		String sinaWeiboUid = qzAccountMgr.getQzSinaWeiboUid();

		// 通讯录好友
		Map<String, String> mapAddrF = new HashMap<String, String>();
		mapAddrF.put("addIco", "Addr");
		mapAddrF.put("addText", this.getResources().getString(
				R.string.invite_addr_friend));
		inviteObjects.add(mapAddrF);
		if (!TextUtils.isEmpty(sinaWeiboUid)) {
			// sina微博好友
			Map<String, String> mapWeiboSinaF = new HashMap<String, String>();
			mapWeiboSinaF.put("addIco", "Sina");
			mapWeiboSinaF.put("addText", this.getResources().getString(
					R.string.invite_sina_friend));
			inviteObjects.add(mapWeiboSinaF);
		} else {
			// Resized only when the Sina row is absent. The single contacts row gives 1 ×
			// dpToPx(50) + 10; with two rows the layout height comes from the XML.
			LinearLayout.LayoutParams inviteLayoutParam = (LinearLayout.LayoutParams) inviteWeiboLayout
					.getLayoutParams();
			inviteLayoutParam.height = inviteObjects.size()
					* PxDipChangeUtil.dpToPx(50, MoreSetActivity.this) + 10;
			inviteLayoutParam.width = LinearLayout.LayoutParams.FILL_PARENT;
			inviteWeiboLayout.setLayoutParams(inviteLayoutParam);
		}

		inviteAdapter = new MoresetAddAdapter(this, inviteObjects);
		moresetInviteWeiboList.setAdapter(inviteAdapter);
		moresetInviteWeiboList.setOnItemClickListener(this);
	}

	/***********************************
	 * 初始化系统设置列表
	 ***********************************/
	protected void initBaseSettingsMenu() {
		// Two entries whose display strings double as routing keys in onItemClick.
		baseSetobjects = new ArrayList<String>();
		baseSetobjects.add(this.getResources().getString(
				R.string.user_base_set));
		baseSetobjects.add(this.getResources().getString(
				R.string.server_address_set));

		baseSetAdapter = new MoresetBaseSetAdapter(this, baseSetobjects);
		moresetBaseSetList.setAdapter(baseSetAdapter);
		moresetBaseSetList.setOnItemClickListener(this);
	}

	/***********************************
	 * 初始化其他设置列表
	 ***********************************/
	protected void initOtherListMenu() {
		// The use_help entry is matched in onItemClick only inside the last branch, after the
		// account-name check.
		otherListObjects = new ArrayList<String>();
		otherListObjects.add(this.getResources().getString(R.string.grade_msg));
		otherListObjects.add(this.getResources().getString(R.string.use_help));
		otherListObjects.add(this.getResources().getString(R.string.about_us));

		otherSetAdapter = new MoresetBaseSetAdapter(this, otherListObjects);
		moresetOtherSetList.setAdapter(otherSetAdapter);
		moresetOtherSetList.setOnItemClickListener(this);

	}

	/***********************************
	 * 组件事件监听
	 ***********************************/
	@Override
	public void onClick(View v) {
		// The dialog receives the handler and MSG_LOGIN_OUT_WHAT, and the handler's case for that
		// code runs loginOutThing.
		if (v.getId() == R.id.login_out_btn) 
		{
				myAlertDialog = new MyAlertDialog(
						MoreSetActivity.this,
						this.getResources().getString(R.string.login_out_alert_true_text),
						this.getResources().getString(R.string.login_out_alert_false_text),
						handler, MSG_LOGIN_OUT_WHAT);				
				myAlertDialog.show();
		}else if (v.getId() == R.id.network_set) {
			// Opens the system wireless settings screen from the banner's underlined link.
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			startActivity(intent);
		}

	}

	/***********************************
	 * Item事件监听
	 ***********************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Routing depends on each row's tag being a non-null String equal to its display text; a
		// null tag throws on the equals call below.
		String title = (String) view.getTag();

		// Branches are checked top to bottom, so a text matching an earlier resource string never
		// reaches a later branch.
		if (title.equals(this.getResources().getString(
				R.string.add_weibo_friend))) {
			Intent i = new Intent(this, SearchFriendActivity.class);
			startActivity(i);
		} else if (title.equals(this.getResources().getString(
				R.string.user_base_set))) {
			Intent i = new Intent(this, BasicSetActivity.class);
			startActivity(i);
		} else if (title.equals(this.getResources().getString(
				R.string.server_address_set))) {
			Intent i = new Intent(this, ServerConfigActivity.class);
			startActivity(i);
		} else if (title.equals(this.getResources()
				.getString(R.string.grade_msg))) {
			Intent intent = new Intent(MoreSetActivity.this,
					TalkMessageActivity.class);
			intent.putExtra("sessionUid", getResources().getString(
					R.string.secretary_qzid));
			intent.putExtra("name", getResources().getString(
					R.string.secretary_name));
			MoreSetActivity.this.startActivity(intent);
		} else if (title.equals(this.getResources().getString(
				R.string.about_us))) {
			Intent intent = new Intent(this, AboutWeiboCallActivity.class);
			startActivity(intent);
		} else if (title.equals(this.getResources().getString(
				R.string.invite_addr_friend))) {
			Intent intent = new Intent(this, InviteContactsActivity.class);
			startActivity(intent);
		} 
		/*********邀请好友加Sina微博操作********/
		else if(title.equals(this.getResources().getString(
				R.string.invite_sina_friend)))
		{
			// The same two guards as the Sina auth branch: no network at all, or a mobile
			// connection while base-network use is disallowed, shows a toast instead of opening
			// the screen.
			if (!application.getNetworkMgr().isNetworkAvailableNow()) {
				Toast.makeText(this,this.getResources().getString(
					R.string.network_disconnect_msg), Toast.LENGTH_LONG).show();
			} else if (!application.getAccountMgr()
					.getQzIfAllowBaseNetwork()
					&& application.getNetworkMgr().getCurrNetworkType() == ConnectivityManager.TYPE_MOBILE) {
				Toast.makeText(this,this.getResources().getString(
					R.string.network_mobile_disconnect_msg), Toast.LENGTH_LONG).show();
			}else {
			Intent intent = new Intent(this, InviteFriendActivity.class);
			// The "weiboType" extra selects the service on the invite screen: "sina" here and
			// "tenc" in the next branch.
			intent.putExtra("weiboType", "sina");
			startActivity(intent);
			}
		}
		else if(title.equals(this.getResources().getString(
				R.string.invite_tent_friend)))
		{
			Intent intent = new Intent(this, InviteFriendActivity.class);
			intent.putExtra("weiboType", "tenc");
			startActivity(intent);
		}
		/*****sina微博授权***/
		else if (title.equals(this.getResources().getString(
				R.string.no_sina_weibo))) {
			if (!application.getNetworkMgr().isNetworkAvailableNow()) {
				Toast.makeText(this,this.getResources().getString(
					R.string.network_disconnect_msg), Toast.LENGTH_LONG).show();
			} else if (!application.getAccountMgr()
					.getQzIfAllowBaseNetwork()
					&& application.getNetworkMgr().getCurrNetworkType() == ConnectivityManager.TYPE_MOBILE) {
				Toast.makeText(this,this.getResources().getString(
					R.string.network_mobile_disconnect_msg), Toast.LENGTH_LONG).show();
			} else {
				// Reached only from the unbound Sina row, whose text is no_sina_weibo.
				Intent intent = new Intent(this, SinaAuthActivity.class);
				startActivity(intent);
			}
		}
		/*****查看帐号操作**/
		else if (!title.equals(this.getResources()
				.getString(R.string.no_tent_weibo))) {
			// Matches the bound Sina row by the stored user name and passes the account info under
			// "FriendBoundAccount". Rows matching none of these texts, such as the phone number,
			// do nothing.
			if (title.equals(qzAccountMgr.getQzSinaUserName())) {//查看自己的Sina微博帐号
				FriendBoundAccount boundAccount = qzAccountMgr
						.getMySinaAccInfo();
				Intent intent = new Intent(this,
						WeiboFriendDetialActivity.class);
				intent.putExtra("action_type", "MyDetail");
				intent.putExtra("FriendBoundAccount", boundAccount);
				startActivity(intent);
			} else if (title.equals(this.getResources().getString(
					R.string.use_help))) {
				Intent intent = new Intent(this, GalleryActivity.class);
				// The "ifHelp" flag tells the gallery screen it was opened as help.
				intent.putExtra("ifHelp", true);
				startActivity(intent);
			}
		}
	}

	/***********************************
	 * 设置窗口类型为锁屏类型
	 ***********************************/
	@Override
	public void onAttachedToWindow() {
		// Set before calling super so the window already has this type when attached; the home-key
		// branch in onKeyDown is handled alongside it. Android 4.0 and later refuse a type change
		// once the window is added.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// TYPE_KEYGUARD is applied only below API 14.
			this.getWindow().setType(
					WindowManager.LayoutParams.TYPE_KEYGUARD);
		}
		super.onAttachedToWindow();
	}

	/***********************************
	 * 重写home和back键
	 ***********************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home are both consumed. Instead of finishing, the soft-phone status is reset
		// and the launcher is brought up in a new task, so this activity stays in the stack.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| KeyEvent.KEYCODE_HOME == keyCode) {
			// 恢复软终端状态
			application.getCallMgr().changeSoftPhoneStatus(false);
			Intent i = new Intent("android.intent.action.MAIN");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			// Only a hint to the runtime; collection is not guaranteed.
			System.gc();
			return true;
		}

		// Any other key keeps its default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNetworkChangEvent(NetworkManager.NetworkChangedEvent event) {
		// Same mapping as getNetType, taken from the event fields. Example: isNetworkAvailable
		// false gives NET_UNABLE whatever is2hNet says.
		int NetType = 0;
		if(!event.isNetworkAvailable){
			NetType = WeiBoCallConstants.NET_UNABLE;
		}else{
			if(event.is2hNet){
				NetType = WeiBoCallConstants.NET_TYPE_MOBILE_2G;
			}else{
				NetType = WeiBoCallConstants.NET_TYPE_WIFI_OR_3G;
			}
		}
		Message message = new Message();
		message.what = MSG_WHAT_NETWORK_CHANGE;
		message.arg1 = NetType;
		// Posted through the handler because this callback may not run on the main thread.
		handler.sendMessage(message);
	}
	
	
	/***********************************
	 * 界面恢复
	 ***********************************/
	@Override
	protected void onResume() {
		// Moves focus to the top layout and asks each list to lay out again whenever the screen
		// returns to the foreground.
		findViewById(R.id.moreset_topLayOut).requestFocus();
		moresetWeiboList.requestLayout();
		moresetAddWeiboFriendList.requestLayout();
		moresetInviteWeiboList.requestLayout();
		moresetBaseSetList.requestLayout();
		moresetOtherSetList.requestLayout();
		super.onResume();
	}

	/***********************************
	 * 检查Sina微博是否过期
	 ***********************************/
	private void checkSinaExpiresIn()
	{
		FileUtil.addLog("SinaWeiboUid=" + qzAccountMgr.getQzSinaWeiboUid() + " || SinaExpiresIn=" + qzAccountMgr.getQzSinaExpiresIn(), 
				"DEBUG", QzAccountMgr.class, "QzAccountMgr",null);
		if (!TextUtils.isEmpty(qzAccountMgr.getQzSinaWeiboUid()))
		{
			// The stored expiry is compared in seconds, so milliseconds are divided by 1000.
			// Example: expiry 1000 and now 1000 counts as expired.
			long currentTime = System.currentTimeMillis()/1000;
			long expiresInTime = qzAccountMgr.getQzSinaExpiresIn();
			// An expiry of 0 skips the check. The network test mirrors the click guards: a
			// connection is required, and a mobile link only if base-network use is allowed.
			if (expiresInTime != 0 && 
					currentTime >= expiresInTime && 
					application.getNetworkMgr().isNetworkAvailableNow() &&
					(application.getAccountMgr().getQzIfAllowBaseNetwork() || application.getNetworkMgr().getCurrNetworkType() != ConnectivityManager.TYPE_MOBILE))
			{
				// The toast is queued before unbinding, so the notice shows even though the unbind
				// call runs first.
				handler.sendEmptyMessage(MSG_WHAT_SINAOAUTH_TIMEOUT);
				qzAccountMgr.unbindSinaAccount();
			}
		}
		
	}
	
	/***********************************
	 * 检查Sina微博是否已有OAuth2授权
	 ***********************************/
	private void checkIfSinaOauth2()
	{
		FileUtil.addLog("SinaWeiboUid=" + qzAccountMgr.getQzSinaWeiboUid() + " || QzSinaAccessOauth2Token=" + (TextUtils.isEmpty(qzAccountMgr.getQzSinaAccessOauth2Token()) ? "empty" : "set"), 
				"DEBUG", QzAccountMgr.class, "QzAccountMgr",null);
		// Unbinds when a UID is stored but no OAuth2 token is, under the same network conditions
		// as checkSinaExpiresIn.
		if (!TextUtils.isEmpty(qzAccountMgr.getQzSinaWeiboUid()) && TextUtils.isEmpty(qzAccountMgr.getQzSinaAccessOauth2Token()) &&
				application.getNetworkMgr().isNetworkAvailableNow() && 
				(application.getAccountMgr().getQzIfAllowBaseNetwork() || application.getNetworkMgr().getCurrNetworkType() != ConnectivityManager.TYPE_MOBILE))
		{
			handler.sendEmptyMessage(MSG_WHAT_SINAOAUTH_TIMEOUT);
			qzAccountMgr.unbindSinaAccount();
		}
		
	}
	
	
	/***********************************
	 * 组件删除引用
	 ***********************************/
	@Override
	protected void onDestroy() {
		// Removed before the fields are cleared so no further network event is posted for this
		// activity, and the network messages already queued are dropped, since they touch the
		// views cleared below.
		application.getNetworkMgr().removeListener(this);
		handler.removeMessages(MSG_WHAT_NETWORK_CHANGE);
		weiboAdapter = null;
		addAdapter = null;
		inviteAdapter = null;
		baseSetAdapter = null;
		otherSetAdapter = null;
		// Listeners are cleared so the views no longer hold this activity as their callback.
		moresetWeiboList.setOnItemClickListener(null);
		moresetWeiboList = null;
		moresetAddWeiboFriendList.setOnItemClickListener(null);
		moresetAddWeiboFriendList = null;
		moresetInviteWeiboList.setOnItemClickListener(null);
		moresetInviteWeiboList = null;
		inviteWeiboLayout = null;
		moresetBaseSetList.setOnItemClickListener(null);
		moresetBaseSetList = null;
		moresetOtherSetList.setOnItemClickListener(null);
		moresetOtherSetList = null;
		loginOutBtn.setOnClickListener(null);
		loginOutBtn = null;
		myAlertDialog = null;
		imageTitle = null;
		networkType = null;
		networkSet.setOnClickListener(null);
		networkSet = null;
		// Called last, after every field it would touch has been released.
		super.onDestroy();
	}
}// end activity
