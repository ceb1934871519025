/*
 * Sends an invitation to the names and numbers passed in the intent, using the text the user
 * types. The send button calls friendMgr.sendInvite with a Listener; Listener.returnIfSend packs
 * the result into a Message for handler, which shows a success or error toast and then closes the
 * screen in either case.
 */
package com.bellavia.weibocall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellavia.uc.listener.SendInviteListener;
import com.bellavia.uc.manager.FriendMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;

public class SendFriendInviteActivity extends Activity {

	TextView inputperson;
	EditText inputbody;
	UCPhoneApp application;
	Button sendBtn;
	String names="";
	String numbers="";
	Listener listener;
	FriendMgr friendMgr;
	private static final int MSG_WHAT_SHOE_TOAST=0;
	/**
	 * Created on the main thread, so the toast and finish run there whatever thread calls
	 * returnIfSend.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_SHOE_TOAST:
				if(msg.getData().getBoolean("ifsend")){
					Toast.makeText(SendFriendInviteActivity.this,
							SendFriendInviteActivity.this.getResources().getString(R.string.invite_success_msg),
							Toast.LENGTH_SHORT).show();
				}else{
					
					Toast.makeText(SendFriendInviteActivity.this,
							SendFriendInviteActivity.this.getResources().getString(R.string.invite_error_msg),
							Toast.LENGTH_SHORT).show();
				}
				SendFriendInviteActivity.this.finish();
				break;
			}
		}
		
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_invite_layout);		
		application = (UCPhoneApp) getApplication();	
		
		// Both strings come from the caller and go unchanged to sendInvite; names is also shown as
		// the recipient line.
		names=this.getIntent().getStringExtra("names");
		numbers=this.getIntent().getStringExtra("numbers");
		listener=new Listener();
		friendMgr = ((UCPhoneApp) getApplication()).getFriendMgr();
		initView();
		
	}
	public void initView(){
		inputperson=(TextView)findViewById(R.id.inputperson);
		inputperson.setText(names);
		inputbody=(EditText)findViewById(R.id.inputbody);
		sendBtn=(Button)findViewById(R.id.send_button);
		sendBtn.setText(getResources().getString(R.string.check_invite_weibo));
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap sends a request, and the screen closes once a result reaches the
				// handler.
				friendMgr.sendInvite(names, numbers, inputbody.getText().toString(), listener);
				
			}
		});
	}
	
	class Listener implements SendInviteListener{

		@Override
		public void returnIfSend(boolean ifSend) {
			// The result travels in the bundle under "ifsend", which the handler reads to choose
			// the toast.
			Message message=new Message();
			message.what=MSG_WHAT_SHOE_TOAST;
			Bundle bundle=new Bundle();
			bundle.putBoolean("ifsend", ifSend);
			message.setData(bundle);
			handler.sendMessage(message);
		}
		
	}
}
