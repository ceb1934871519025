/*
 * Hosts the app's main screen: a bottom GridView of five tabs above a body LinearLayout, into
 * which the decor view of one embedded child activity is swapped through the LocalActivityManager.
 * Grid taps, broadcasts, launch extras and network callbacks all end in mHandler messages. The
 * handler maps the chosen grid position to a drawable id and then calls showView. Users with no
 * stored id are sent to FirstActivity; otherwise onCreate starts the main service, builds the
 * child intents, wires the grid, registers six receivers and may ask for a version check. Account
 * results come back through MgrResultListener, which closes the progress dialog, shows toasts and
 * rebuilds the "moresetMain" child when bound accounts change.
 */
package com.bellavia.weibocall.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bellavia.softphone.ui.InCallActivity;
import com.bellavia.uc.constant.UCBroadcastConstants;
import com.bellavia.uc.constant.WeiBoCallConstants;
import com.bellavia.uc.entity.AppVersionInfo;
import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.listener.QzAccountMgrListener;
import com.bellavia.uc.manager.CallMgr;
import com.bellavia.uc.manager.NetworkManager;
import com.bellavia.uc.manager.QzAccountMgr;
import com.bellavia.util.DateTimeUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.ImageAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.constant.UCPhoneBroadcastConstants;
import com.bellavia.weibocall.widgets.MyProgressDialog;
import com.bellavia.weibocall.widgets.SystemAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeActivity extends ActivityGroup implements AdapterView.OnItemClickListener,NetworkManager.NetworkChangeEventListener{
	/**
	 * Set in initAnimation from the display's vertical dpi and used as an absolute pixel distance
	 * for the slide animations; being static, it keeps the value from the last instance that
	 * measured it.
	 */
	public static float ydpi=0;
	
	/**
	 * Install package URL from the last newer-version result; the MSG_WHAT_APPVERSION_INFO case
	 * opens it, and it stays empty until such a result arrives.
	 */
	String appUrl="";
	private ImageAdapter myImageAdapter;
	private Animation mShowAction = null;
	private Animation mHiddenAction = null;
	private GridView bottomGridView;
	private LinearLayout bottomlist;
	private LinearLayout bodyView;
	/**
	 * Cached lookup of the embedded "recordMain" child, filled lazily by onKeyDown and the switch
	 * message; it stays null until one of those runs after the record tab exists.
	 */
	RecordsActivity recordsActivity;
	/**
	 * Tab indices; the same numbers are grid positions for SetFocus and the value stored in
	 * application.HomeActivityTabNum.
	 */
	private static final int RECORD_MAIN_ACTIVITY_FLAG=0;
	private static final int CONTACTS_MAIN_ACTIVITY_FLAG=1;
	private static final int FRIEND_MAIN_ACTIVITY_FLAG=2;
	private static final int MNS_MAIN_ACTIVITY_FLAG=3;
	private static final int MORE_SET_MAIN_ACTIVITY_FLAG=4;
	
	Intent recordIntent;
	Intent contactsIntent;
	Intent friendIntent;
	Intent moreSetIntent;
	Intent talkMnsIntent;
	
	QzAccountMgr qzAccountMgr;
	MyProgressDialog dialog;
	BroadcastReceiver bindWeiboAccountReceiver;
	BroadcastReceiver unBindWeiboAccountReceiver;
	BroadcastReceiver dialToInviteReceiver;
	BroadcastReceiver nocallReceiver;
	BroadcastReceiver noReadMnsReceiver;
	BroadcastReceiver noReadMnsTabReceiver;
	
	/**
	 * Grid position most recently requested; the switch message reads it, so it must be set before
	 * MSG_WHAT_SWITCH_GRIDVIEW_ITEM is sent.
	 */
	int checkedGridViewItemIndex;
	UCPhoneApp application;
	SystemAlertDialog systemAlertDialog;
	/**
	 * Codes handled by mHandler; the APPVERSION_INFO and SEND_TO_INVITE codes are handed to
	 * SystemAlertDialog instances together with mHandler.
	 */
	private static final int MSG_WHAT_SWITCH_GRIDVIEW_ITEM = 0;
	private static final int MSG_WHAT_DAIL_TO_INVITE = 1;
	private static final int MSG_WHAT_ALERT_SHOW = 2;
	private static final int MSG_WHAT_APPVERSION_INFO = 3;
	private static final int MSG_WHAT_NETWORK_CHANGE = 4;
	private static final int MSG_WHAT_NEWMNS_CHANGE = 5;
	private static final int MSG_WHAT_SEND_TO_INVITE = 6;
	
	
	MgrResultListener mgrResultListener;
	
	/**
	 * Highlights the tab, records it in the field and in the application, then replaces the body
	 * content with the decor view of the child started under a fixed id; LocalActivityManager
	 * reuses a live child with the same id, which is why dealAccountChanged must drop
	 * "moresetMain" before that tab can be rebuilt; an unknown flag still updates focus and index
	 * but shows nothing new.
	 */
	public void  showView(int viewFlag){
		myImageAdapter.SetFocus(viewFlag);
		checkedGridViewItemIndex=viewFlag;
		application.HomeActivityTabNum=viewFlag;
		switch(viewFlag){
		case RECORD_MAIN_ACTIVITY_FLAG:
		{
			// Clearing first keeps exactly one child's decor view in the body at a time.
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("recordMain", recordIntent).getDecorView());
		}
			break;
		case CONTACTS_MAIN_ACTIVITY_FLAG:
		{
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("contactsMain", contactsIntent).getDecorView());
		}
			break;
		case FRIEND_MAIN_ACTIVITY_FLAG:
		{
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("friendMain", friendIntent).getDecorView());
		}
			break;
		case MNS_MAIN_ACTIVITY_FLAG:
		{
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("talkMnsMain", talkMnsIntent).getDecorView());
		}
			break;
		case MORE_SET_MAIN_ACTIVITY_FLAG:
		{
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("moresetMain", moreSetIntent).getDecorView());
		}
			break;
		}
	}
	
	public void menuListToShow() {
		// Slides the list in only when hidden, and clearAnimation cancels any running animation so
		// the two cannot overlap.
		if (!bottomlist.isShown()){
			bottomlist.clearAnimation();
			bottomlist.startAnimation(mShowAction);
			bottomlist.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart(){
		// Marks the app as visible while this screen is started; onStop clears the mark.
		application.setActivityShowing(true);
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		application.setActivityShowing(true);
		if(CallMgr.haveCall  && !InCallActivity.isResumeContact){//从图标或者正常启动不需要跳转到通话窗口
			Intent notificationIntent = new Intent(
					UCBroadcastConstants.ACTION_WEIBOCALL_SIP_CALL_UI);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(notificationIntent);
		}
		// Reset after the check so the flag suppresses the jump to the call screen for one restart
		// only.
		InCallActivity.isResumeContact = false;
		super.onRestart();
	}
	
	@Override
	protected void onStop(){
		application.setActivityShowing(false);
		super.onStop();
	}
	
	@Override
	protected void onResume(){
		// Paired with the false call in goToHomeScreen, so leaving through back or home and
		// returning toggles the status.
		application.getCallMgr().changeSoftPhoneStatus(true);//此处事开关门，是锁的一种
		// The listener is made once but reattached on every resume, so results reach this activity
		// again after returnLogoutAccount or anything else replaced it.
		if (mgrResultListener == null) {
			mgrResultListener = new MgrResultListener();
		}
		qzAccountMgr.setResultListener(mgrResultListener);
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home_layout);
        
        // Created before the id check because the bind receivers and the result listener both use
        // it.
        dialog = new MyProgressDialog(this, R.style.progressStyle, "");
        
		application = (UCPhoneApp) getApplication();
		qzAccountMgr = application.getAccountMgr();
		// With no stored id the activity finishes without building views or receivers, so the
		// receivers stay null; onDestroy checks that, while the network listener below is added on
		// both paths.
		if (TextUtils.isEmpty(application.getAccountMgr().getQzId())) {
			Intent intent = new Intent(this, FirstActivity.class);
			this.startActivity(intent);
			this.finish();
		} else {
			application.startMainService();// 启动主服务
			// Order matters: intents and the adapter must exist before showView, and initView must
			// set bodyView before any child is added.
			initIntent();
			initbottomGridView();
			initView();
			initAnimation();
			
			/**
			 *  主服务那里并不能得到通知栏点击的intent所带的extra，只能通过使用这种页面的intent才能获得
			 */	
			Boolean isShowContact = getIntent().getBooleanExtra("showContact", false);
			// Friends is the default tab; the showContact extra opens contacts instead.
			if(isShowContact){
				showView(CONTACTS_MAIN_ACTIVITY_FLAG);
			}else{
			     showView(FRIEND_MAIN_ACTIVITY_FLAG);
			}
			
			// 1. 注册绑定微博账号广播
			bindWeiboAccountReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					dialog.show();
					qzAccountMgr.boundSinaAccount();
				}
			};
			this.registerReceiver(bindWeiboAccountReceiver, new IntentFilter(
					UCPhoneBroadcastConstants.ACTION_BIND_WEIBO_ACCOUNT));
			// 2. 注册解绑微博账号广播
			unBindWeiboAccountReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					dialog.show();
					qzAccountMgr.unbindSinaAccount();
				}
			};
			this.registerReceiver(unBindWeiboAccountReceiver, new IntentFilter(
					UCPhoneBroadcastConstants.ACTION_UNBIND_WEIBO_ACCOUNT));
			
			dialToInviteReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The number is kept in a field and handled on the handler's thread, where a
					// null or empty value shows nothing.
					callNumber = intent.getStringExtra("callNumber");
					mHandler.sendEmptyMessage(MSG_WHAT_DAIL_TO_INVITE);
				}
			};
			this.registerReceiver(dialToInviteReceiver, new IntentFilter(
					UCBroadcastConstants.ACTION_BROADCAST_HOME_TO_INVITE));
			
			nocallReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Focus moves at once while the tab body changes only when the message is
					// handled; nothing happens if the record tab is already selected.
					if (checkedGridViewItemIndex != RECORD_MAIN_ACTIVITY_FLAG) {
						myImageAdapter.SetFocus(RECORD_MAIN_ACTIVITY_FLAG);
						checkedGridViewItemIndex=RECORD_MAIN_ACTIVITY_FLAG;
						mHandler.sendEmptyMessage(MSG_WHAT_SWITCH_GRIDVIEW_ITEM);
					}
				}
			};
			this.registerReceiver(nocallReceiver, new IntentFilter(
					UCPhoneBroadcastConstants.ACTION_NO_CALL_MSG));
			
			noReadMnsReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (checkedGridViewItemIndex != MNS_MAIN_ACTIVITY_FLAG) {
						myImageAdapter.SetFocus(MNS_MAIN_ACTIVITY_FLAG);
						checkedGridViewItemIndex=MNS_MAIN_ACTIVITY_FLAG;
						mHandler.sendEmptyMessage(MSG_WHAT_SWITCH_GRIDVIEW_ITEM);
					}
				}
			};
			this.registerReceiver(noReadMnsReceiver, new IntentFilter(
					UCPhoneBroadcastConstants.ACTION_NO_READ_MNS_MSG));

			// Only marks the unread badge through setNewMns(1) and never switches tabs.
			noReadMnsTabReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					mHandler.sendEmptyMessage(MSG_WHAT_NEWMNS_CHANGE);
				}
			};
			this.registerReceiver(noReadMnsTabReceiver, new IntentFilter(
					UCPhoneBroadcastConstants.ACTION_NO_READ_MNS_TAB_MSG));
			
			// These post switch messages that run after the showView above, so their extras
			// override the default tab.
			IfShowNoCallTab(getIntent());
			IfShowNoReadMnsTab(getIntent());
			
			// The check runs only when the stored alert date differs from today's string from
			// DateTimeUtil; its result arrives in returnCheckAppVersion.
			if (!application.getAccountMgr().getQzAppVersionAlertDate().equals(DateTimeUtil.getCurrentDate())) {
				application.getAccountMgr().checkAppVersion();
			}
		}
		
		application.getNetworkMgr().addListener(this);
	}

	/**
	 * Reads the launch extra; called from onCreate and onNewIntent and, when set, selects the
	 * record tab through the switch message.
	 */
	private void IfShowNoCallTab(Intent intent) {
		boolean showNoCallTab = intent.getBooleanExtra("IfShowNoCallTab", false);
			if (showNoCallTab) {
				myImageAdapter.SetFocus(RECORD_MAIN_ACTIVITY_FLAG);
				checkedGridViewItemIndex=RECORD_MAIN_ACTIVITY_FLAG;
				mHandler.sendEmptyMessage(MSG_WHAT_SWITCH_GRIDVIEW_ITEM);
			}
	}
	
	private void IfShowNoReadMnsTab(Intent intent) {
		boolean showNoReadMnsTab = intent.getBooleanExtra("IfShowNoReadMnsTab", false);
			if (showNoReadMnsTab) {
				myImageAdapter.SetFocus(MNS_MAIN_ACTIVITY_FLAG);
				checkedGridViewItemIndex=MNS_MAIN_ACTIVITY_FLAG;
				mHandler.sendEmptyMessage(MSG_WHAT_SWITCH_GRIDVIEW_ITEM);
			}
	}
	
	
	private void initAnimation(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ydpi=dm.ydpi;
		
		// Both animations move only along Y by ydpi pixels over 200 ms: show rises from ydpi below
		// into place, hide drops from place to ydpi below; with a ydpi of 240 the list travels 240
		// px.
		mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0.f, 
				Animation.RELATIVE_TO_SELF,0.f, 
				Animation.ABSOLUTE,ydpi,
				Animation.RELATIVE_TO_SELF,0.f);	
		mShowAction.setDuration(200);
		
		mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0.f,
				Animation.RELATIVE_TO_SELF,0.f,
				Animation.RELATIVE_TO_SELF,0.f,
				Animation.ABSOLUTE,ydpi);		
		mHiddenAction.setDuration(200);	
	}
	
	protected void initIntent(){
		// Each intent targets one child class and is paired in showView with its fixed id.
		contactsIntent= new Intent(HomeActivity.this,
				ContactActivity.class);
		recordIntent = new Intent(HomeActivity.this,
				RecordsActivity.class);
		friendIntent = new Intent(HomeActivity.this,
				FriendActivity.class);
		talkMnsIntent = new Intent(HomeActivity.this,
				TalkMnsActivity.class);
		moreSetIntent = new Intent(HomeActivity.this,
				MoreSetActivity.class);
	}
	
	
	
	private void initView(){
		bodyView=(LinearLayout)findViewById(R.id.body);
		bottomlist=(LinearLayout)findViewById(R.id.bottomlist);
	}
	

	private void initbottomGridView() {
		myImageAdapter = new ImageAdapter(this);
		bottomGridView = (GridView) findViewById(R.id.grid);
		// One column per adapter item puts every tab in a single row.
		bottomGridView.setNumColumns(myImageAdapter.getCount());
		bottomGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//透明选中背景
		bottomGridView.setAdapter(myImageAdapter);//将控件与数据连接起来
		bottomGridView.setOnItemClickListener(this);
		
		// Seeds the adapter with the current network state; later changes arrive through
		// onNetworkChangEvent.
		getNetType();
	}
	

	private void getNetType() {
		int NetType;
		// No network maps to NET_UNABLE; otherwise 2G gets its own type and every other connection
		// falls into the WiFi-or-3G type, the same mapping onNetworkChangEvent uses.
		if (!application.getNetworkMgr().isNetworkAvailableNow()){
			NetType = WeiBoCallConstants.NET_UNABLE;
		}else{
			if(application.getNetworkMgr().getIs2gNet()){
				NetType = WeiBoCallConstants.NET_TYPE_MOBILE_2G;
			}else{
				NetType = WeiBoCallConstants.NET_TYPE_WIFI_OR_3G;
			}
		}
		myImageAdapter.SetNetWork(NetType);
	}
	
	
	/**
	 * GridView点击事件
	 */
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The tab is resolved later from the drawable at this position, so the adapter's image
		// order decides which tab a position opens.
		checkedGridViewItemIndex=position;
		mHandler.sendEmptyMessage(MSG_WHAT_SWITCH_GRIDVIEW_ITEM);
	}
	
	@Override
	public void onAttachedToWindow() { 
		// Android 4.0 and later refuse a type change once the window is added.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// On those versions a keyguard-type window lets onKeyDown receive KEYCODE_HOME.
			this.getWindow().setType(
					WindowManager.LayoutParams.TYPE_KEYGUARD); 
		}
		super.onAttachedToWindow(); 
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home never finish the activity: both send the user to the launcher, except that
		// back on the record tab first hides the detail pane when it is showing; true marks the
		// key as consumed.
		boolean ret = true;
		if(KeyEvent.KEYCODE_BACK == keyCode){
			if (myImageAdapter.getOldItemClick() == RECORD_MAIN_ACTIVITY_FLAG) {
					// 当前是histroy页面，处于trainrecord 显示状态(ipad才能隐藏)
					if (recordsActivity == null) {
						// Looked up lazily, assuming "recordMain" has already been started.
						recordsActivity = (RecordsActivity) getLocalActivityManager()
								.getActivity("recordMain");
					}
					if (recordsActivity.isIpadShow()) {
						recordsActivity.ipadToHidden();
						myImageAdapter.setIpadShow(true);
						// 刷新Histroy页面item颜色
						myImageAdapter.notifyDataSetChanged();
					} else {
						goToHomeScreen();
					}
					return ret;
			} else {
				goToHomeScreen();
				return ret;
			}
		} else if(KeyEvent.KEYCODE_HOME == keyCode){
			goToHomeScreen();
			return ret;
		} else {
			ret = super.onKeyDown(keyCode, event);
			return ret;
		}
	}
	
	
	 
	/**
	 * Clears the softphone status and launches the launcher's home screen; this activity stays
	 * alive in the background.
	 */
	private void goToHomeScreen(){
		application.getCallMgr().changeSoftPhoneStatus(false); //此处事开关门，是锁的一种
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
		System.gc();
	}
	
	
	@Override 
	protected void onDestroy() {
		// A non-null unbind receiver means the full registration branch of onCreate ran, so all
		// six receivers are registered; unregistering one that never was would throw
		// IllegalArgumentException.
		if(unBindWeiboAccountReceiver!=null){
			this.unregisterReceiver(bindWeiboAccountReceiver);
			this.unregisterReceiver(unBindWeiboAccountReceiver);
			this.unregisterReceiver(nocallReceiver);
			this.unregisterReceiver(dialToInviteReceiver);
			this.unregisterReceiver(noReadMnsReceiver);
			this.unregisterReceiver(noReadMnsTabReceiver);
		}
		
		application.getNetworkMgr().removeListener(this);
		super.onDestroy(); 
	} 
	
	/**
	 * Receives QzAccountMgr results; the code-request and verify-and-bind callbacks are left empty
	 * here.
	 */
	class MgrResultListener implements QzAccountMgrListener {

		@Override
		public void returnGetCode(RetMsg retMsg) {

		}

		@Override
		public void returnVerifyAndBind(RetMsg retMsg) {

		}
		
		@Override
		public void returnBoundResult(RetMsg retMsg) {
			if(dialog != null){
				if(dialog.isShowing()){
					dialog.cancel();
					dialog.dismiss();
				}
			}
			String toastContent;
			// Success rebuilds the "more" tab and, when the content is "old", opens
			// LoadFriendActivity with weiboType "sina"; failures are split by the error code
			// string "TimeoutException".
			if (retMsg.getMsgType().equals("success")) {
				dealAccountChanged();
				toastContent=HomeActivity.this.getResources().getString(R.string.bind_success);
				if (retMsg.getMsgContent().equals("old")) {
					Intent intent =new Intent(HomeActivity.this,LoadFriendActivity.class);
					intent.putExtra("weiboType", "sina");
					HomeActivity.this.startActivity(intent);
				}
			}else if(retMsg.getErrorCode().equals("TimeoutException")){
				toastContent = HomeActivity.this.getResources().getString(R.string.connect_timeout_exception);
			}else{
				toastContent = HomeActivity.this.getResources().getString(R.string.bind_failed);
			}
			Toast.makeText(HomeActivity.this, toastContent, Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void returnUnBoundResult(RetMsg retMsg, String accountType) {
			if(dialog != null){
				if(dialog.isShowing()){
					dialog.cancel();
					dialog.dismiss();
				}
			}
			String toastContent;
			if (retMsg.getMsgType().equals("success")) {
				toastContent=HomeActivity.this.getResources().getString(R.string.unbind_success);
				dealAccountChanged();
			}else{
				if(retMsg.getErrorCode().equals("TimeoutException")){
					toastContent = HomeActivity.this.getResources().getString(R.string.connect_timeout_exception);
				}else{
					toastContent = HomeActivity.this.getResources().getString(R.string.unbind_failed);
				}
			}
			// The unbind toast is skipped whenever isQzSinaAccessOauth1 reports true, whatever the
			// outcome.
			if (!qzAccountMgr.isQzSinaAccessOauth1()) {
				Toast.makeText(HomeActivity.this, toastContent, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void returnLogoutAccount() {
			// Detaches the listener, broadcasts that tab activities should finish, then returns to
			// FirstActivity and closes this screen.
			application.getAccountMgr().setResultListener(null);
			Intent finishActivityIntent = new Intent(UCPhoneBroadcastConstants.ACTION_TO_FINISH_ACTICITY_TAB_MSG);
			HomeActivity.this.sendBroadcast(finishActivityIntent);
			Intent intent =new Intent(HomeActivity.this,FirstActivity.class);
			HomeActivity.this.startActivity(intent);
			HomeActivity.this.finish();
		}
		
		@Override
		public void returnSynchroBoundAccounts(RetMsg ret, Boolean isAccChanged) {
			if (isAccChanged) {
				dealAccountChanged();
			}
		}

		@Override
		public void returnCheckAppVersion(RetMsg retMsg) {
			if (retMsg.getMsgType().equals("success")) {
				AppVersionInfo appVersionInfo = (AppVersionInfo) retMsg
						.getObject();
				// The dialog appears only for a non-null info with a non-empty version string and
				// an integer version above WEIBO_APK_VERSION_INT.
				if (appVersionInfo != null&&!TextUtils.isEmpty(appVersionInfo.getVerStr())&&appVersionInfo.getVerInt()>WeiBoCallConstants.WEIBO_APK_VERSION_INT) {
					appUrl=appVersionInfo.getInstallPackUrl();
					String description="";
					
					description += HomeActivity.this.getResources().getString(
							R.string.app_update_title)
							+ appVersionInfo.getVerStr() + "\n";
					JSONArray jsonArray;
					// Each array entry becomes a numbered line: a description of ["a","b"] adds
					// "1.a\n2.b\n" after the title line; malformed JSON is logged and leaves only
					// the title line.
					try {
						jsonArray = new JSONArray(appVersionInfo
								.getDescription());
						for (int i = 0; i < jsonArray.length(); i++) {
							description += (i + 1) + "."
									+ jsonArray.getString(i) + "\n";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					systemAlertDialog = new SystemAlertDialog(
							HomeActivity.this,
							mHandler,
							MSG_WHAT_APPVERSION_INFO,
							HomeActivity.this.getResources().getString(
									R.string.have_new_version),
							description,
							HomeActivity.this.getResources().getString(
									R.string.cancel),
							HomeActivity.this.getResources().getString(
									R.string.app_load));
					// Showing goes through the handler, so the dialog is opened by mHandler's
					// message loop.
					mHandler.sendEmptyMessage(MSG_WHAT_ALERT_SHOW);
				}
			}
		}
	}
	
	private void dealAccountChanged() {
		// Destroys the child, then removes it from the manager's private mActivities map by
		// reflection so the next showView creates a fresh one; a reflection failure is only
		// logged.
		getLocalActivityManager().destroyActivity(
				"moresetMain", true);
		java.lang.reflect.Field f;
		try {
			// 从LocalActivityManager内部缓存中移除，以便重新创建"更多"页面
			f = getLocalActivityManager().getClass().getDeclaredField(
					"mActivities");
			f.setAccessible(true);
			Map<String, Object> map = (Map<String, Object>) f
					.get(getLocalActivityManager());
			map.remove("moresetMain");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the "more" tab is on screen it is rebuilt at once; otherwise it is rebuilt on the
		// next visit.
		if (checkedGridViewItemIndex == MORE_SET_MAIN_ACTIVITY_FLAG) {
			showView(MORE_SET_MAIN_ACTIVITY_FLAG);
		}
	}
	
	@Override
	public void onNetworkChangEvent(
			com.bellavia.uc.manager.NetworkManager.NetworkChangedEvent networkChangedEvent) {
		int NetType;
		if (!networkChangedEvent.isNetworkAvailable){
			NetType = WeiBoCallConstants.NET_UNABLE;
		}else{
			if(networkChangedEvent.is2hNet){
				NetType = WeiBoCallConstants.NET_TYPE_MOBILE_2G;
			}else{
				NetType = WeiBoCallConstants.NET_TYPE_WIFI_OR_3G;
			}
		}
		
		// The type travels in arg1 and the adapter is updated only inside the handler.
		Message message = new Message();
		message.what=MSG_WHAT_NETWORK_CHANGE;
		message.arg1=NetType;
		mHandler.sendMessage(message);
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		IfShowNoCallTab(intent);
		IfShowNoReadMnsTab(intent);
		// Unlike onCreate, there is no fallback to the friends tab, so without extras the current
		// tab stays.
		Boolean isShowContact = intent.getBooleanExtra("showContact", false);
		if(isShowContact){
			showView(CONTACTS_MAIN_ACTIVITY_FLAG);
		}
		super.onNewIntent(intent);
	}
	
	/**
	 * Shared by dialToInviteReceiver and the handler; the same value fills both the names and
	 * numbers extras of the invite.
	 */
	String callNumber=null;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_SWITCH_GRIDVIEW_ITEM: {
				// Maps the requested position to its drawable id; only the five known drawables
				// switch tabs.
				int id=myImageAdapter.getcheckedImageIDPostion(checkedGridViewItemIndex);
				if(id==(R.drawable.gd_friend_main)){
					showView(FRIEND_MAIN_ACTIVITY_FLAG);
				}else if(id==(R.drawable.gd_record_main)){
					// 再次点击记录页时，切换"详情"页面的显示状态
					if (myImageAdapter.getOldItemClick() == RECORD_MAIN_ACTIVITY_FLAG) {
						if (recordsActivity != null) {
							if (recordsActivity.isIpadShow()) {
								recordsActivity.ipadToHidden();
								myImageAdapter.setIpadShow(true);
							} else {
								recordsActivity.ipadToShow();
								myImageAdapter.setIpadShow(false);
							}
						}
					}
					showView(RECORD_MAIN_ACTIVITY_FLAG);
					// Cached once the record child exists so later toggles and back presses can
					// reach it.
					if(recordsActivity==null){
						recordsActivity = (RecordsActivity) getLocalActivityManager()
								.getActivity("recordMain");
					}
				}else if(id==(R.drawable.gd_mns_main)){
					showView(MNS_MAIN_ACTIVITY_FLAG);	
					// Opening the message tab zeroes the unread count and refreshes the
					// notification.
					application.getAccountMgr().setQzNoReadMnsNumber(0);
					application.getNotificationMgr().showNoReadMnsNotification();
				}else if(id==(R.drawable.gd_contacts_main)){
					showView(CONTACTS_MAIN_ACTIVITY_FLAG);	
				}else if(id==(R.drawable.gd_set_main)){
					showView(MORE_SET_MAIN_ACTIVITY_FLAG);
				}
			}
				break;

			case MSG_WHAT_DAIL_TO_INVITE:
				if(!TextUtils.isEmpty(callNumber)){				
					new SystemAlertDialog(HomeActivity.this, mHandler, MSG_WHAT_SEND_TO_INVITE, "", getResources().getString(R.string.dail_to_invite_msg, callNumber),
							getResources().getString(R.string.cancel),
							getResources().getString(R.string.dail_to_invite)).show();
				}
				break;
				
			case MSG_WHAT_SEND_TO_INVITE:
				// Opens SendInviteActivity for the number stored by the last invite broadcast.
				Intent intent = new Intent(HomeActivity.this, SendInviteActivity.class);
				intent.putExtra("names", callNumber);
				intent.putExtra("numbers", callNumber);
				startActivity(intent);
				break;
			
			case MSG_WHAT_ALERT_SHOW:
				if (systemAlertDialog != null) {
					systemAlertDialog.show();
				}
				break;
			case MSG_WHAT_APPVERSION_INFO:
				// Opens the package URL from the version check with ACTION_VIEW.
				Intent i = new Intent(Intent.ACTION_VIEW); 
				i.setData(Uri.parse(appUrl));
				HomeActivity.this.startActivity(i);
				break;
				
			case MSG_WHAT_NETWORK_CHANGE:                                 
				int NetType=msg.arg1;
				myImageAdapter.SetNetWork(NetType);
				break;

			case MSG_WHAT_NEWMNS_CHANGE:
				myImageAdapter.setNewMns(1);
				break;
			default:
				break;
			}

		}
	};

	
}
