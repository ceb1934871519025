/*
 * Reports network state. isConnectNetwork tells whether the active network is connected, and
 * getNetTypeState maps the active network to a WeiBoCallConstants level, treating mobile data as
 * unusable when "qzIfAllowBaseNetwork" is false.
 */
package com.bellavia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.constant.WeiBoCallConstants;

public class NetworkStateUtil {

	/**
	 * Returns false when the service is missing, when no network is active, or when the active one
	 * is connecting or disconnected.
	 */
	public static boolean isConnectNetwork(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {

			NetworkInfo info = connectivity.getActiveNetworkInfo();
			
			if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Wi-Fi and faster mobile subtypes both give NET_TYPE_WIFI_OR_3G. Other network types, or
	 * mobile with the preference off, stay NET_UNABLE. The preference comes from the account
	 * manager's preferences, with an unset value counting as allowed.
	 */
	public static int getNetTypeState(UCManagerApp context){
		int netWorkType = WeiBoCallConstants.NET_UNABLE;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo(); 
		if(activeNetInfo != null){
			int netType = activeNetInfo.getType();
			if(netType == ConnectivityManager.TYPE_WIFI){
				netWorkType = WeiBoCallConstants.NET_TYPE_WIFI_OR_3G;
			}else if(netType == ConnectivityManager.TYPE_MOBILE){
				Boolean allowBaseNetwork = context.getAccountMgr().getDefaultSharedPreferences().getBoolean("qzIfAllowBaseNetwork", true);
				if(allowBaseNetwork){
					// These five older subtypes count as 2G; any other mobile subtype, including
					// an unknown one, is treated as 3G or better.
					if(activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE
							|| activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
							|| activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA
							|| activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_IDEN
							|| activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_1xRTT){
						netWorkType = WeiBoCallConstants.NET_TYPE_MOBILE_2G;
					}else{
						netWorkType = WeiBoCallConstants.NET_TYPE_WIFI_OR_3G;
					}
				}
			}
		}
		return netWorkType;
	}
}
