/*
 * Second step of binding a phone number: shows the number passed in, takes a four-digit code the
 * user types, and sends it with qzAccountMgr.verifyAndBind. The result comes back through
 * MgrResultListener.returnVerifyAndBind. On success, a first binding starts the main service and
 * opens HomeActivity; otherwise it broadcasts the bound status and closes. A 30-second countdown
 * starts when the screen opens. LockTimerTask lowers timerCountDown each second on the Timer
 * thread and posts MSG_WHAT_TIMER, and the handler updates the resend button. When the count
 * reaches zero, the handler stops the timer, resets the count to 30 and enables resend, and the
 * on-screen back button works only in that idle state.
 */
package com.bellavia.weibocall.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.listener.QzAccountMgrListener;
import com.bellavia.uc.manager.QzAccountMgr;
import com.bellavia.util.StringConvertUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.constant.UCPhoneBroadcastConstants;
import com.bellavia.weibocall.service.WeiboCallMainService;
import com.bellavia.weibocall.widgets.MyProgressDialog;
import com.bellavia.weibocall.widgets.SystemAlertDialog;

import java.util.Timer;
import java.util.TimerTask;

public class SecondActivity extends QzBaseActivity implements View.OnClickListener{
	
	private static final String TAG = "SecondActivity";

	/**
	 * Message codes for handler: progress dialog show and close, network alert, open wireless
	 * settings, and countdown tick.
	 */
	private static final int SHOW_PROGRESS_WHAT = 1;
	private static final int CLOSE_PROGRESS_WHAT = 2;
	private static final int MSG_WHAT_ALERT_SHOW = 3;
	private static final int MSG_WHAT_SET_NET = 4;
	private static final int MSG_WHAT_TIMER = 5;
	UCPhoneApp application;
	QzAccountMgr qzAccountMgr;
	Button completeBtn,backBtn,againBtn;
	TextView secondPageMsg;
	EditText authCodeEditText;
	MgrResultListener mgrResultListener;
	String number;
	MyProgressDialog dialog;
	String countryCode;
	Timer timer;
	SystemAlertDialog systemAlertDialog;

	private Animation mShowAction = null;
	private Animation mHiddenAction = null;
	LinearLayout dialogLayout;
	/**
	 * Recorded before each verify: true when no account id was stored yet, which decides where a
	 * successful bind leads.
	 */
	private boolean isBindFirstAccount = true;

	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_WHAT:
				dialog.show();				
				break;			
			case CLOSE_PROGRESS_WHAT:
				if(dialog!=null&&dialog.isShowing()){
					dialog.cancel();
					dialog.dismiss();
				}			
				break;	
            case MSG_WHAT_ALERT_SHOW:
            	if (systemAlertDialog != null) {
    					systemAlertDialog.show();
            	}
            	break;
            // The network alert is built with this handler and code and uses them to open the
            // system wireless settings.
            case MSG_WHAT_SET_NET:
            	startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS),0);
            	break;
            // Each tick shows the remaining count; at zero it shows "(0)", then stops the timer,
            // sets the count back to 30 and restores the normal resend button.
            case MSG_WHAT_TIMER:
                againBtn.setText(getResources().getString(R.string.complete_again, "(" + timerCountDown + ")"));
            	if (timerCountDown <= 0) {
            		stopTimerRefresh();
            		timerCountDown = 30;
    				againBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.invite_button));
                    // The resend button gets its click listener only here, so resending is
                    // possible only after a countdown has ended.
                    againBtn.setOnClickListener(SecondActivity.this);

    				againBtn.setText(getResources().getString(R.string.complete_again_normal));
            	}
            	break;
			}
		};
	};
	/**
	 * Seconds left before resend is allowed; 30 also means no countdown is running, which the back
	 * button checks.
	 */
	private int timerCountDown = 30;
	
	/**
	 * Runs on the Timer's own thread, so it only changes the counter and leaves all view updates
	 * to handler.
	 */
	private class LockTimerTask extends TimerTask {

		@Override
		public void run() {
			timerCountDown --;
			handler.sendEmptyMessage(MSG_WHAT_TIMER);
		}	
	}
	
	@Override
	protected void onResume() {
		// Created on first resume and reused, then set on qzAccountMgr each time the screen
		// returns to the front.
		if (mgrResultListener == null) {
			mgrResultListener = new MgrResultListener();
		}
		qzAccountMgr.setResultListener(mgrResultListener);
		super.onResume();
	}
	
	/**
	 * A cancelled Timer cannot schedule again, so the field is cleared and starTimerRefresh makes
	 * a new one next time.
	 */
	public void stopTimerRefresh() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		
	}
	
	public void starTimerRefresh() {
		if (timer == null) {
			timer = new Timer();
		}
		// First tick one second after the call, then one every second until stopTimerRefresh.
		timer.schedule(new LockTimerTask(), 1000, 1000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_main);
		// Resend is held back for the full countdown from the moment the screen opens.
		starTimerRefresh();
		application = (UCPhoneApp) getApplication();
		qzAccountMgr = application.getAccountMgr();
		DisplayMetrics dm = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Both slide animations move by dm.ydpi times the view's own height, each lasting 500 ms.
		mShowAction = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		        Animation.RELATIVE_TO_SELF, dm.ydpi, Animation.RELATIVE_TO_SELF, 0.0f
		);
		mShowAction.setDuration(500);
		mHiddenAction = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, dm.ydpi
		);
		mHiddenAction .setDuration(500);
		dialog = new MyProgressDialog(SecondActivity.this,
				R.style.progressStyle,getResources().getString(R.string.now_requset_text));
		dialog.setCancelable(true);
		dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
		completeBtn = (Button) findViewById(R.id.second_complete_btn);
		againBtn = (Button) findViewById(R.id.second_again_btn);
		againBtn.setText(getResources().getString(R.string.complete_again, "(" + timerCountDown + ")"));
		secondPageMsg = (TextView) findViewById(R.id.second_msgText);
		authCodeEditText = (EditText) findViewById(R.id.second_authCodeText);
		// Number and country code come from the previous screen and are passed back by toBack.
		number = this.getIntent().getStringExtra("number");
		countryCode = this.getIntent().getStringExtra("countryCode");
		secondPageMsg.setText(getResources().getString(R.string.second_page_msg,number));
		completeBtn.setOnClickListener(this);
		backBtn = (Button) findViewById(R.id.second_btn_back);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.second_complete_btn){
			// A code is accepted only if it is non-empty, numeric and exactly four characters; for
			// example, "123" and "12a4" both show the error toast.
			if(TextUtils.isEmpty(authCodeEditText.getText().toString())
					||!StringConvertUtil.isNumeric(authCodeEditText.getText().toString())
					||authCodeEditText.getText().toString().length()!=4){
				Toast.makeText(SecondActivity.this, getResources().getString(R.string.auth_code_text_error_msg), Toast.LENGTH_SHORT).show();
			} else{
				ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();					
				// With no active network the code is not sent; the alert offers to open the
				// wireless settings.
				if(info==null){
					systemAlertDialog = new SystemAlertDialog(SecondActivity.this, handler, MSG_WHAT_SET_NET, getResources().getString(R.string.msg),getResources().getString(R.string.network_disconnect_dialog_msg), getResources().getString(R.string.cancel), getResources().getString(R.string.set));
					systemAlertDialog.show();
				} else {
					String currQzId = qzAccountMgr.getQzId();
					// Read before verifyAndBind, since a successful bind may store an account id.
					isBindFirstAccount = (currQzId == null || TextUtils.isEmpty(currQzId));
					dialog.show();
					qzAccountMgr.verifyAndBind(number, authCodeEditText.getText().toString());
				}
			}
		} else if(v.getId() == R.id.second_btn_back){
			// Leaving through this button is refused while a countdown is running.
			if (timerCountDown == 30) {
				toBack();
			} else {
				Toast.makeText(this, getResources().getString(R.string.complete_wait), 
						Toast.LENGTH_SHORT).show();
			}
		} else if(v.getId() == R.id.second_again_btn){
			starTimerRefresh();
			// Asks for a new code, mapping countryCode to its calling code through
			// FirstActivity.phoneCodeMap, then disables the button until the countdown ends.
			qzAccountMgr.getCode(number,FirstActivity.phoneCodeMap.get(countryCode));
			againBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.invite_disabled));
			againBtn.setOnClickListener(null);
			againBtn.setText(getResources().getString(R.string.complete_again, "("+timerCountDown+")"));
		}
	}

	private void toBack() {
		// Goes back to FirstActivity with the same number and country code, stopping the timer
		// before this screen closes.
		Intent intent = new Intent(SecondActivity.this, FirstActivity.class);
		intent.putExtra("number", number);
		intent.putExtra("countryCode", countryCode);
		startActivity(intent);
		stopTimerRefresh();
		SecondActivity.this.finish();
	}
	
	@Override
	protected void onDestroy() {
		// A screen closed by the system or a rotation stops its countdown too.
		stopTimerRefresh();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key closes the screen at any point in the countdown and does not open
		// FirstActivity.
		if (KeyEvent.KEYCODE_BACK == keyCode){
			stopTimerRefresh();
			SecondActivity.this.finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	class MgrResultListener implements QzAccountMgrListener {

		@Override
		public void returnSynchroBoundAccounts(RetMsg ret,Boolean isAccChanged) {
		}

		@Override
		public void returnGetCode(RetMsg ret) {
			
		}

		@Override
		public void returnVerifyAndBind(RetMsg ret) {
			// Closes the progress dialog shown in onClick, whether the bind succeeded or failed.
			handler.sendEmptyMessage(CLOSE_PROGRESS_WHAT);
			if(ret.getMsgType().equals("success")){
				Log.d(TAG, "very_and_bind success. isBindFirstAccount: " + isBindFirstAccount);
				// First account: start the main service, mark that contacts have no call data yet,
				// and open the home screen.
				if(isBindFirstAccount){
					application.startMainService();
					Intent intent = new Intent(SecondActivity.this,
							HomeActivity.class);
					application.getContactMgr().setHasContactWeiboCallData(false);
					startActivity(intent);
					stopTimerRefresh();
					SecondActivity.this.finish();
				}else{
					// Extra account: friend data is refreshed only if the main service is already
					// running, then other screens are told the account is bound.
					if (WeiboCallMainService.isRunning) {
						application.getFriendMgr().callInitFriendDataSuccess();
					}
					Intent intent = new Intent(UCPhoneBroadcastConstants.ACTION_ADDR_ACCOUNT_BOUND_STATUS);
					intent.putExtra("status", "bound");
					sendBroadcast(intent);
					stopTimerRefresh();
					SecondActivity.this.finish();
					
				}
			}else{
				// The error code picks the toast: timeout, host unreachable, wrong code (40012),
				// or a general send error.
				if(ret.getErrorCode().equals("TimeoutException")){
					Toast.makeText(SecondActivity.this, getResources().getString(R.string.connect_timeout_exception), Toast.LENGTH_LONG).show();
				}else if(ret.getErrorCode().equals("UnknownHostException")||ret.getErrorCode().equals("HttpHostConnectException")){
					Toast.makeText(SecondActivity.this, getResources().getString(R.string.connect_unknownhost_exception), Toast.LENGTH_LONG).show();
				}else if(ret.getErrorCode().equals("40012")){
					Toast.makeText(SecondActivity.this, getResources().getString(R.string.auth_code_error_msg), Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(SecondActivity.this, getResources().getString(R.string.phone_number_send_error_msg), Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void returnBoundResult(RetMsg ret) {
			
		}

		@Override
		public void returnUnBoundResult(RetMsg ret, String accountType) {
			
		}
		
		public void returnCheckAppVersion(RetMsg retMsg) {					
		}

		@Override
		public void returnLogoutAccount() {
			
		}
	}

}
