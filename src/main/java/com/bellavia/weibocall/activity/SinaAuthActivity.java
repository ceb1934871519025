package com.bellavia.weibocall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bellavia.uc.manager.QzAccountMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.constant.UCPhoneBroadcastConstants;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

/**
 * Sina sign-in. On success the token goes into the Weibo singleton, the uid and expiry into the
 * account, and HomeActivity is told to bind the account.
 */
public class SinaAuthActivity extends Activity implements View.OnClickListener {

	// Sina uid to sign in with
	EditText accountEdit;
	Button loginBtn;

	QzAccountMgr qzAccountMgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_auth_main);
		qzAccountMgr = ((UCPhoneApp) getApplication()).getAccountMgr();
		accountEdit = (EditText) findViewById(R.id.input_account_edit);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String uid = accountEdit.getText().toString().trim();
		AccessToken token;
		try {
			token = Weibo.getInstance().authorize(uid);
		} catch (WeiboException e) {
			Toast.makeText(this, getResources().getString(R.string.sina_auth_failed), Toast.LENGTH_LONG).show();
			return;
		}
		Weibo.getInstance().setAccessToken(token);
		qzAccountMgr.setQzSinaWeiboUid(uid);
		// epoch seconds, as MoreSetActivity.checkSinaExpiresIn reads it
		qzAccountMgr.setQzSinaExpiresIn(token.getExpiresIn());
		sendBroadcast(new Intent(UCPhoneBroadcastConstants.ACTION_BIND_WEIBO_ACCOUNT));
		finish();
	}
}
