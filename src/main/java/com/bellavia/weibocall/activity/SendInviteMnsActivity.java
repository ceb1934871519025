package com.bellavia.weibocall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.listener.FriendMgrListener;
import com.bellavia.uc.manager.FriendMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;

/**
 * Sends a friend request with a message to the user in extras "qzId" and "name", then closes.
 */
public class SendInviteMnsActivity extends QzBaseActivity implements View.OnClickListener {

	Button btnBack;
	Button sendBtn;
	EditText reasonText;
	FriendMgr friendMgr;
	String qzId = "";
	String name = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriend_mns_main);
		qzId = getIntent().getStringExtra("qzId");
		name = getIntent().getStringExtra("name");
		friendMgr = ((UCPhoneApp) getApplication()).getFriendMgr();

		btnBack = (Button) findViewById(R.id.second_btn_back);
		btnBack.setOnClickListener(this);
		reasonText = (EditText) findViewById(R.id.second_authCodeText);
		sendBtn = (Button) findViewById(R.id.send_invite_btn);
		sendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.second_btn_back) {
			finish();
		} else if (v.getId() == R.id.send_invite_btn) {
			// FriendMgr keeps one listener; the screen below sets its own again in onResume.
			friendMgr.setResultListener(new Listener());
			// Blocks repeat taps until the result arrives.
			sendBtn.setClickable(false);
			friendMgr.askForMakeFriend(qzId, name, reasonText.getText().toString());
		}
	}

	class Listener implements FriendMgrListener {

		@Override
		public void returnAskForMakeFriend(RetMsg retMsg) {
			if (retMsg != null && retMsg.getMsgType().equals("success")) {
				Toast.makeText(SendInviteMnsActivity.this,
						getResources().getString(R.string.msg_ask_for_make_friend_ok),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SendInviteMnsActivity.this,
						getResources().getString(R.string.msg_ask_for_make_friend_failed),
						Toast.LENGTH_SHORT).show();
			}
			finish();
		}

		@Override
		public void returnSearchUsers(RetMsg retMsg) {
		}

		@Override
		public void returnUpdateFriendRemark(RetMsg retMsg) {
		}

		@Override
		public void returnGetBountaccList() {
		}

		@Override
		public void returnRemoveFriends(RetMsg retMsg) {
		}
	}
}
