/*
 * Configurable alert with an optional title, read-only or editable content, and up to two buttons.
 * The constructors only store fields, and onCreate builds the views from them. An empty title or
 * button label hides that view. On confirm, the dialog sends the caller's handler either a
 * prebuilt Message or a new one carrying the stored what code, plus the edited text when
 * isReturnContent is set. Cancel posts only under the isCallBack conditions, and Back closes
 * without posting.
 */
package com.bellavia.weibocall.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellavia.weibocall.R;

public class SystemAlertDialog extends Dialog {
	TextView  titleText,contentTv;
	Button checkbtnOk,checkbtnCancel;
	EditText contentText;
	/**
	 * Defaults matter: an empty title or label hides that view in onCreate, and false flags keep
	 * the content read-only and the callbacks off.
	 */
	String title = "",checkbtnOkText = "", checkbtnCancelText = "";
	Boolean isReturnContent = false;
	Boolean isEditAble = false;
	boolean isCallBack = false;
	String content = "";
	Message message;
	  private Handler mHandler;
	  int mHandlerWhat;
	/**
	 * Only content is set here, so both button labels stay empty and both buttons are hidden.
	 */
	public SystemAlertDialog(Context context, Handler mHandler,int mHandlerWhat,String  content) {
		super(context ,R.style.progressStyle);
		this.mHandler = mHandler;
		this.mHandlerWhat = mHandlerWhat;
		this.content = content;
	}
	public SystemAlertDialog(Context context, Handler mHandler,int mHandlerWhat,String title,String  content) {
		super(context ,R.style.progressStyle);
		this.mHandler = mHandler;
		this.mHandlerWhat = mHandlerWhat;
		this.content = content;
		this.title = title;
	}
	public SystemAlertDialog(Context context, Handler mHandler,int mHandlerWhat,String title,String  content,String checkbtnCancelText) {
		super(context ,R.style.progressStyle);
		this.mHandler = mHandler;
		this.mHandlerWhat = mHandlerWhat;
		this.content = content;
		this.title = title;
		this.checkbtnCancelText = checkbtnCancelText;
	}
	/**
	 * The supplied Message is sent as-is on confirm, in place of one built from mHandlerWhat; the
	 * title stays empty and is hidden.
	 */
	public SystemAlertDialog(Context context, Handler mHandler,int mHandlerWhat,String  content,String checkbtnCancelText,String checkbtnOkText,Message message) {
		super(context ,R.style.progressStyle);
		this.mHandler = mHandler;
		this.mHandlerWhat = mHandlerWhat;
		this.content = content;
		this.message = message;
		this.checkbtnCancelText = checkbtnCancelText;
		this.checkbtnOkText = checkbtnOkText;
	}
	public SystemAlertDialog(Context context, Handler mHandler,int mHandlerWhat,String title,String  content,String checkbtnCancelText,String checkbtnOkText) {
		super(context ,R.style.progressStyle);
		this.mHandler = mHandler;
		this.mHandlerWhat = mHandlerWhat;
		this.content = content;
		this.title = title;
		this.checkbtnCancelText = checkbtnCancelText;
		this.checkbtnOkText = checkbtnOkText;
	}
	/**
	 * isEditAble swaps the read-only TextView for the EditText, and isReturnContent attaches the
	 * edited text to the confirm message.
	 */
	public SystemAlertDialog(Context context, Handler mHandler,int mHandlerWhat,String title,String  content,String checkbtnCancelText,String checkbtnOkText,Boolean isEditAble,Boolean isReturnContent) {
		super(context ,R.style.progressStyle);
		this.mHandler = mHandler;
		this.mHandlerWhat = mHandlerWhat;
		this.content = content;
		this.title = title;
		this.checkbtnCancelText = checkbtnCancelText;
		this.checkbtnOkText = checkbtnOkText;
		this.isEditAble = isEditAble;
		this.isReturnContent = isReturnContent;
	}
	
	/**
	 * The only constructor that sets isCallBack, which lets the cancel listener post mHandlerWhat.
	 */
	public SystemAlertDialog(Context context, Handler mHandler,int mHandlerWhat,String title,String  content,String checkbtnOkText,boolean callback) {
		super(context ,R.style.progressStyle);
		this.mHandler = mHandler;
		this.mHandlerWhat = mHandlerWhat;
		this.content = content;
		this.title = title;
		this.checkbtnOkText = checkbtnOkText;
		this.isCallBack = callback;
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  
		setContentView(R.layout.system_alert_layout);
		titleText = (TextView)findViewById(R.id.title_text);
		if(TextUtils.isEmpty(title)){
			titleText.setVisibility(View.GONE);
		}
		else{
			titleText.setText(title);
		}
		 contentTv = (TextView)findViewById(R.id.content_tv);
		contentText = (EditText)findViewById(R.id.content_text);
		// Both content views receive the text and visibility picks the one shown; selectAll
		// pre-selects the editable copy.
		if(isEditAble){
			contentText.setVisibility(View.VISIBLE);
			contentTv.setVisibility(View.GONE);
		}
		else{
			contentText.setVisibility(View.GONE);
			contentTv.setVisibility(View.VISIBLE);
		}
		contentText.setText(content);
		contentText.selectAll();
		contentTv.setText(content);
		// Lets long read-only content scroll inside the TextView.
		contentTv.setMovementMethod(ScrollingMovementMethod.getInstance()); 
		checkbtnOk = (Button)findViewById(R.id.checkbtn_ok);
		if(TextUtils.isEmpty(checkbtnOkText))
			checkbtnOk.setVisibility(View.GONE);
		else
		checkbtnOk.setText(checkbtnOkText);
		checkbtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Disabling the button stops a second tap from posting again before the dialog
				// closes.
				checkbtnOk.setClickable(false);
				// A fresh Message carries mHandlerWhat. For example, SlashActivity passes 0, so
				// confirm sends what=0, which opens the download page.
				if(mHandler != null&&message == null){
					Message msg = new Message();
					msg.what = mHandlerWhat;
				    if(isReturnContent)
					msg.obj = contentText.getText().toString();
					mHandler.sendMessage(msg);
				}
				else
					if(mHandler != null&&message != null){
						mHandler.sendMessage(message);
					}
				  cancel();
				dismiss();
			}
		});
		checkbtnCancel = (Button)findViewById(R.id.checkbtn_cancel);
		if(TextUtils.isEmpty(checkbtnCancelText))
			checkbtnCancel.setVisibility(View.GONE);
		else
		checkbtnCancel.setText(checkbtnCancelText);
		checkbtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cancel();
				// Posting needs a handler, no prebuilt message, isCallBack set, and a non-negative
				// code, so passing -1 suppresses the callback.
				if(mHandler != null&&message == null&&isCallBack&&mHandlerWhat > -1){
					Message msg = new Message();
					msg.what = mHandlerWhat;
					mHandler.sendMessage(msg);
				}
				dismiss();
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
	}
    /**
	 * 响应返回键，并且不执行
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back clears the handler so no message can be sent afterwards, then still defers to
		// Dialog's default key handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			cancel();
			mHandler = null;
			dismiss();
		}
        return super.onKeyDown(keyCode, event);
    }
}
