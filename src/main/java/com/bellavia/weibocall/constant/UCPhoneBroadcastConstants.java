/*
 * Holds broadcast action names that start as bare suffixes and become full names when init
 * prepends a prefix, which UCPhoneApp passes as the package name. The fields are non-final and are
 * rewritten in place, so every reader sees the prefixed form only after init has run. For example,
 * the prefix "com.x" turns ".ui.NO_CALL_MSG" into "com.x.ui.NO_CALL_MSG".
 */
package com.bellavia.weibocall.constant;

public class UCPhoneBroadcastConstants {
  
	/**
	 * Keeps the prefix passed to init.
	 */
	protected static String msgPrefix;   
	
	/**
	 * Reading any action before init returns the bare suffix, which will not match receivers
	 * registered with the prefixed name.
	 */
	public static String ACTION_FINISH_FIRST_ACTIVITY = ".ui.FinishFirstActivity";
	  
	public static String ACTION_BIND_WEIBO_ACCOUNT = ".activity.HomeActivity.ACTION_BIND_WEIBO_ACCOUNT";
	
	public static String ACTION_UNBIND_WEIBO_ACCOUNT = ".activity.HomeActivity.ACTION_UNBIND_WEIBO_ACCOUNT";
	
	public static String ACTION_NO_CALL_MSG = ".ui.NO_CALL_MSG";
	
	public static String ACTION_NO_READ_MNS_MSG = ".ui.NO_EAD_MNS";
	
	public static String ACTION_NO_READ_MNS_TAB_MSG = ".ui.NO_EAD_MNS_TAB";
		
	public static String ACTION_FRIEND_PUSH_STATUS_CHANGE = 
			".service.MainService.ACTION_FRIEND_PUSH_STATUS_CHANGE";
	
	public static String ACTION_WEIBO_CALL_NO_CLICK = ".service.MainService.nocall.CLICK";
	
	public static String ACTION_WEIBO_MNS_NO_CLICK = ".service.MainService.noreadMns.CLICK";
	
	public static String ACTION_ADDR_ACCOUNT_BOUND_STATUS = ".ui.ADDR_ACCOUNT_BOUND_STATUS";
	
	public static String ACTION_TO_FINISH_ACTICITY_TAB_MSG = ".activity.BaseActivity.FinishActivity";
	
	/**
	 * Prepends again on each call, so a second call would give the prefix twice. It must run once
	 * per process, before any receiver is registered.
	 */
	public static void init(String msgPrefix) {
		UCPhoneBroadcastConstants.msgPrefix = msgPrefix;
		ACTION_FINISH_FIRST_ACTIVITY = msgPrefix + ACTION_FINISH_FIRST_ACTIVITY;
		ACTION_BIND_WEIBO_ACCOUNT = msgPrefix + ACTION_BIND_WEIBO_ACCOUNT;
		ACTION_UNBIND_WEIBO_ACCOUNT = msgPrefix + ACTION_UNBIND_WEIBO_ACCOUNT;
		ACTION_NO_CALL_MSG = msgPrefix + ACTION_NO_CALL_MSG;
		ACTION_NO_READ_MNS_MSG = msgPrefix + ACTION_NO_READ_MNS_MSG;
		ACTION_NO_READ_MNS_TAB_MSG = msgPrefix + ACTION_NO_READ_MNS_TAB_MSG;
		ACTION_FRIEND_PUSH_STATUS_CHANGE = 
				msgPrefix + ACTION_FRIEND_PUSH_STATUS_CHANGE;
		ACTION_WEIBO_CALL_NO_CLICK = msgPrefix + ACTION_WEIBO_CALL_NO_CLICK;
		ACTION_WEIBO_MNS_NO_CLICK = msgPrefix + ACTION_WEIBO_MNS_NO_CLICK;

		ACTION_ADDR_ACCOUNT_BOUND_STATUS = msgPrefix + ACTION_ADDR_ACCOUNT_BOUND_STATUS;
		ACTION_TO_FINISH_ACTICITY_TAB_MSG = msgPrefix + ACTION_TO_FINISH_ACTICITY_TAB_MSG;
	}
	
	
}
