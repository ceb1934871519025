package com.bellavia.weibocall.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.bellavia.weibocall.constant.UCPhoneBroadcastConstants;

/**
 * Base of the stand-alone screens: they close when HomeActivity logs out
 * (ACTION_TO_FINISH_ACTICITY_TAB_MSG).
 */
public class QzBaseActivity extends Activity {

	private BroadcastReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(finishReceiver, new IntentFilter(
				UCPhoneBroadcastConstants.ACTION_TO_FINISH_ACTICITY_TAB_MSG));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
}
