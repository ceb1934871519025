/*
 * Marks the process as started by this receiver. UCPhoneApp reads that mark to decide between
 * killing the process and starting the main service.
 */
package com.bellavia.weibocall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellavia.weibocall.application.UCPhoneApp;

public class ServiceBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		UCPhoneApp.isFromBootReceiver = true;
	}
}
