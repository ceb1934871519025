/*
 * Sets product-wide static configuration before calling the base onCreate: software type, version
 * values, network flags and default server hosts and ports. Assigning them first means the setup
 * in super.onCreate already sees them. It then supplies branding resources and the SIP service
 * class.
 */
package com.bellavia.weibocall.application;

import com.bellavia.softphone.constant.ConstantSoftphone;
import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.constant.WeiBoCallConstants;
import com.bellavia.uc.entity.ServerConfig;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.service.WeiboCallSipService;

public class WeiboCallApp extends UCPhoneApp {
	@Override
	public void onCreate() {
		// 微呼专用
		UCManagerApp.SORTWARE_TYPE = "weibocall";
		WeiBoCallConstants.WEIBO_APK_VERSION_STR = "2.1.20";
		WeiBoCallConstants.WEIBO_APK_VERSION_INT = 230;
		ConstantSoftphone.NET_QUALITY = "0";
		ConstantSoftphone.DEBUG_MODE = false;
		ServerConfig.initDefaultConfig(
				"www.app.example", 80,
				"chat.app.example", 5222,
				"cm.app.example", 6000,
				"www.app.example", 801);
		
		// Must follow the static assignments above and precede the manager calls below, which need
		// the base setup done.
		super.onCreate();
		setSystemInfo(R.drawable.weibocall,  
				getResources().getString(R.string.weibo_call), 
				getResources().getString(R.string.weibocallservices),  
				R.drawable.weijie, R.drawable.weidu_mns);
		getCallMgr().setSipServiceClass(
				WeiboCallSipService.class);
	}
}
