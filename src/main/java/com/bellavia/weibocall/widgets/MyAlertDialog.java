/*
 * Two-button confirmation dialog whose panel slides into place when it is created. The confirm
 * button posts the caller's message code to the caller's handler. The decline button, a tap on the
 * background layout, and Back all close the dialog without posting. The button labels come from
 * the constructor and are applied in onCreate.
 */
package com.bellavia.weibocall.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bellavia.weibocall.R;
import com.bellavia.weibocall.activity.HomeActivity;

public class MyAlertDialog extends Dialog {

	private String alertTrueBtnText;
	private String alertFalseBtnText;
	private Button alertTrueBtn;
	private Button alertFalseBtn;
	private RelativeLayout alertLayout, alertBgLayout;
	private Animation mShowAction = null;
	/**
	 * Sent as an empty message on confirm; if mHandler is null, confirm only closes the dialog.
	 */
	int mHandlerWhat;
	
	  private Handler mHandler;
  	
    public MyAlertDialog(Context context, String alertTrueBtnText,String alertFalseBtnText, Handler mHandler, int mHandlerWhat) {
    	super(context, R.style.progressStyle);
    	this.mHandler = mHandler;
    	this.alertTrueBtnText = alertTrueBtnText;
    	this.alertFalseBtnText = alertFalseBtnText;
    	this.mHandlerWhat = mHandlerWhat;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  setContentView(R.layout.alert_dialog_layout);
		  // Slides the panel from an offset of HomeActivity.ydpi pixels (one inch) back to its
		  // place over 300 ms.
		  mShowAction = new TranslateAnimation(
				  Animation.RELATIVE_TO_SELF,0,
				  Animation.RELATIVE_TO_SELF,0,
				  Animation.ABSOLUTE,HomeActivity.ydpi,
				  Animation.RELATIVE_TO_SELF,0);
	      mShowAction.setDuration(300);
		  alertLayout = (RelativeLayout)findViewById(R.id.alert_layout);
		  alertLayout.clearAnimation();
		  alertLayout.startAnimation(mShowAction);
		  alertLayout.setVisibility(View.VISIBLE);
		  // setOnClickListener marks the panel clickable even with a null listener, so taps on the
		  // panel are consumed rather than passed to views behind it.
		  alertLayout.setOnClickListener(null);
		  
		  alertBgLayout = (RelativeLayout)findViewById(R.id.alert_bg_layout);
		  alertBgLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Background taps close the dialog without posting, but unlike decline or Back
				// they keep the handler reference.
				cancel();
				dismiss();
			}
		});
		  alertFalseBtn = (Button)findViewById(R.id.alert_false_btn);
		  alertTrueBtn = (Button)findViewById(R.id.alert_true_btn);
		  alertTrueBtn.setText(alertTrueBtnText);
		  alertTrueBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The null check covers both a null handler from the constructor and one cleared
				// earlier.
				if(mHandler != null){
					mHandler.sendEmptyMessage(mHandlerWhat);
				}
				cancel();
				dismiss();
			}
		});
		  alertFalseBtn.setText(alertFalseBtnText);
		  alertFalseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cancel();
				// Clearing the handler ensures that nothing from this dialog can be posted after a
				// decline.
				mHandler = null;
				dismiss();
			}
		});
	}
    /**
	 * 响应返回键，并且不执行
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the dialog without posting, and the key event still reaches Dialog's default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			cancel();
			mHandler = null;
			dismiss();
		}
        return super.onKeyDown(keyCode, event);
    }
    
}
