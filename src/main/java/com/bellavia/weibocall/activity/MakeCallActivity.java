/*
 * Shows a small confirm dialog screen whose text and buttons depend on the "netWorkType" extra.
 * With "null" only a close button and a cannot-call message appear. With "2g" OK places the call
 * without a further network check. With "Exception" OK reports the passed exception's stack trace.
 * Any other value leaves the layout's own texts. Every button press closes the screen.
 */
package com.bellavia.weibocall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;

public class MakeCallActivity extends QzBaseActivity implements View.OnClickListener{

	String workType = "";
	TextView contentTv;
	Button checkbtnOk;
	Button checkbtnCancel;
	/**
	 * Set only in the "Exception" case; it stays null otherwise.
	 */
	Exception exception;
	UCPhoneApp application;
	String CalledLineNumber = "";
	String name = "";
	String CallerQzId = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.call_alert_layout);
		application = (UCPhoneApp)getApplication();
		workType = this.getIntent().getStringExtra("netWorkType");
		CalledLineNumber = this.getIntent().getStringExtra("CalledLineNumber");
		name = this.getIntent().getStringExtra("name");
		CallerQzId = this.getIntent().getStringExtra("CallerQzId");
		initView();
		// initView must run first because these branches change the views it looks up.
		if(workType.equals("null")){
			checkbtnOk.setVisibility(View.GONE);
			checkbtnCancel.setText(getResources().getString(R.string.close));
			contentTv.setText(getResources().getString(R.string.net_unable_do_call_msg));
		}else if(workType.equals("2g")){
			contentTv.setText(getResources().getString(R.string.net_do_call_msg));
		}else if(workType.equals("Exception")){
			exception = (Exception)this.getIntent().getExtras().get("Exception");
			contentTv.setText(getResources().getString(R.string.close_error));
			checkbtnOk.setText(getResources().getString(R.string.feed));
			checkbtnCancel.setText(getResources().getString(R.string.close));
		}
		
	}
	public void initView(){
		contentTv = (TextView)this.findViewById(R.id.content_tv);
		checkbtnOk = (Button)this.findViewById(R.id.checkbtn_ok);
		checkbtnOk.setOnClickListener(this);
		checkbtnCancel = (Button)this.findViewById(R.id.checkbtn_cancel);
		checkbtnCancel.setOnClickListener(this);
	}
	public void onClick(View v) {
		if(v.getId()==R.id.checkbtn_ok){
			if(workType.equals("Exception")){
				String errorMsg = "";
				if(exception!=null){
					// Joins every stack frame, one per CRLF-terminated line. If no exception was
					// passed, an empty string is reported.
					StackTraceElement[] messages = exception.getStackTrace();
					int length = messages.length;

					for (int i = 0; i < length; i++) {
						errorMsg = errorMsg + messages[i].toString() + "\r\n";
					}
				}
				application.getAccountMgr().reportMsgLog(errorMsg);
			}else if(workType.equals("2g")){
				// Uses the number, caller id and name taken from the intent in onCreate.
				application.getCallMgr().makeCallWithoutNetCheck(CalledLineNumber,CallerQzId,name);
			}
			this.finish();
		}else if(v.getId()==R.id.checkbtn_cancel){
			this.finish();
		}
		
	}
}
