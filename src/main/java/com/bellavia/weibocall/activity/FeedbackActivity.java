/*
 * Lets the user type feedback and submits it to the server. A text watcher keeps a weighted count
 * in numText: a character that takes three UTF-8 bytes counts 2, and any other character counts 1.
 * The text is cut at the first character that takes the count past 500. Pressing send checks the
 * network and the mobile-data setting, uploads on a background thread and finishes the screen at
 * once. The upload result comes back through mHandler as a toast.
 */
package com.bellavia.weibocall.activity;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellavia.uc.manager.QzAccountMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.service.WeiboCallMainService;

import java.io.UnsupportedEncodingException;

/**
 * 帮助与反馈界面，用户填写反馈信息，并点击提交按钮后提交到服务器。
 *
 */
@SuppressLint("HandlerLeak")
public class FeedbackActivity extends QzBaseActivity{

	Button back_button;
	Button send_button;
	
	//显示已输入字数的TextView
	TextView numText;
	//全局应用类，主要用于获取各管理器实例
	UCPhoneApp application;
	//反馈内容编辑框
	EditText inputbody;
	
	//反馈完成的message What值
	private static final int MSG_WHAT_FEED_BACK = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedbacklayout);
		application = (UCPhoneApp)getApplication();
		// initinputbody runs before initView, so numText is still null here; the watcher reads
		// numText only when the user edits, and initView has set it by then.
		initinputbody();
		initView();
	}

	/**
	 * 初始化反馈内容输入框，限制内容长度为500（三字节字符计为2）
	 */
	private void initinputbody() {
		inputbody = (EditText)findViewById(R.id.feed_back_body);

		inputbody.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            public void afterTextChanged(Editable s) {
                // The whole text is recounted on every change. Example: "a中" gives 1 for 'a' (one
                // UTF-8 byte) plus 2 for '中' (three bytes), so 3/500 is shown.
                String reamrk = inputbody.getText().toString();
                int size = 0;
                int position;
                for (position = 0; position < reamrk.length(); position++) {
                    String character = reamrk.substring(position, position + 1);
                    int len = 0;
                    try {
                        // If the encoding lookup fails, len stays 0 and the character counts as 1.
                        len = character.getBytes("utf8").length;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    
                    if (len == 3) {
                        size += 2;
                    } else {
                        size++;
                    }
                    numText.setText(size + "/500");
                    // At the first character that takes the total past 500, its weight is taken
                    // back off, the text is cut just before it and the cursor moves to the end.
                    // Example: 250 three-byte characters make 500, and typing 'a' gives 501 at
                    // position 250, so the text returns to those 250 characters and shows 500/500.
                    // The setText call fires this watcher again, which then counts at most 500 and
                    // stops.
                    if (size > 500) {
                        if (len == 3) {
                            size -= 2;
                        } else {
                            size--;
                        }
                        numText.setText(size + "/500");
                        reamrk = reamrk.substring(0, position);
                        inputbody.setText(reamrk);
                        Selection.setSelection(inputbody.getText(), inputbody.getText().length());
                        break;
                    }
                }
            }
        });
	}

	/**
	 * 初始化界面上按钮事件。并调用httpmanager上传用户反馈信息
	 */
	private void initView() {
		send_button = (Button)findViewById(R.id.feed_back_send_button);
		numText = (TextView)findViewById(R.id.feed_back_num);
		back_button =(Button)findViewById(R.id.feed_back_btn);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
		send_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no network only a toast is shown, and the typed text stays in place for
				// another try.
				if(!application.getNetworkMgr().isNetworkAvailableNow()){
					Toast.makeText(FeedbackActivity.this, FeedbackActivity.this.getResources().getString(R.string.network_disconnect_msg), 
							Toast.LENGTH_LONG).show();
				} else{
					// When getQzIfAllowBaseNetwork() is false and the network type is TYPE_MOBILE,
					// nothing is sent and the screen stays open.
					if((!application.getAccountMgr().getQzIfAllowBaseNetwork()) 
							&& (application.getNetworkMgr().getCurrNetworkType() == ConnectivityManager.TYPE_MOBILE)){
						Toast.makeText(FeedbackActivity.this, FeedbackActivity.this.getResources().getString(R.string.network_mobile_disconnect_msg), 
								Toast.LENGTH_LONG).show();
					}else{
						// Empty text sends nothing and shows no message. Otherwise the upload runs
						// on its own thread, and the screen finishes right away without waiting
						// for it.
						if(!TextUtils.isEmpty(inputbody.getText().toString())){
							new Thread(){
								public void run() {
									//调用与反馈相关联的方法
									QzAccountMgr accountMgr = ((UCPhoneApp)FeedbackActivity.this.getApplication()).getAccountMgr();
									boolean ifsend;
									// An account not logged in to UCC is sent as "addr" with its
									// address-book uid. A logged-in account is sent as "ucms" with
									// qyname and userid joined by a dot, so qyname "q1" and userid
									// "42" give "q1.42".
									if(!accountMgr.getUCCLoginStatus()){
									ifsend = ((UCPhoneApp)FeedbackActivity.this.getApplication()).getHttpMgr().feedBackToWeiboCall(accountMgr.getQzId(), "1.3", 
											accountMgr.getQzCheckToken(), "addr", accountMgr.getQzAddrUid(), inputbody.getText().toString());
									} else{
										 ifsend = ((UCPhoneApp)FeedbackActivity.this.getApplication()).getHttpMgr().feedBackToWeiboCall(accountMgr.getQzId(), "1.3", 
													accountMgr.getQzCheckToken(), "ucms", accountMgr.getUCCAccount().qyname + "." + accountMgr.getUCCAccount().userid,
													inputbody.getText().toString());
									}
									//向界面主线程发送反馈结果
									Message msg = new Message();
									// The boolean result travels in the message bundle under
									// "ifsend", and handleMessage reads it back under the same
									// key.
									msg.what = MSG_WHAT_FEED_BACK;
									Bundle data = new Bundle();
									data.putBoolean("ifsend", ifsend);
									msg.setData(data);
									mHandler.sendMessage(msg);
								}
							}.start();
							FeedbackActivity.this.finish();
						}
					}
		       }
			}
		});
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			//反馈完成的消息，显示反馈结果的Toast信息
			case MSG_WHAT_FEED_BACK:
				// The activity has normally finished by now, so the toast is built on
				// WeiboCallMainService.ctx rather than on the activity. A missing "ifsend" reads
				// as false and reports failure.
				boolean ifsend = msg.getData().getBoolean("ifsend");
				if(ifsend){
					Toast.makeText(WeiboCallMainService.ctx, FeedbackActivity.this.getResources().getString(R.string.feed_send_ok), Toast.LENGTH_LONG).show();

				}else{
						Toast.makeText(WeiboCallMainService.ctx, FeedbackActivity.this.getResources().getString(R.string.feed_send_fail), Toast.LENGTH_LONG).show();

				}
				break;
			}
		}
	};
}
