package com.bellavia.softphone.constant;

/**
 * Fields not declared final are process-wide mutable settings, so a runtime assignment changes the
 * value every later reader sees.
 */
public class ConstantSoftphone {
	
	/** 网络质量字段*/
	public static String NET_QUALITY = "0";

	/** sip日志级别 */
	public static String SIP_LOG_LEVEL = "1";
		
	/** 调式模式 */
	public static Boolean DEBUG_MODE = false;
	
	/**
	 * 大屏模式--通话按键界面--添加联系人函数界面type值
	 */
	public static final String ADDRESS_BOOK = "addr";
	/**
	 * 大屏模式--通话按键界面--新浪微博
	 */
	public static final String SINA_WEIBO = "sina";
	/**
	 * 大屏模式--通话按键界面--人人网微博
	 */
	public static final String RENREN_WEIBO = "renr";
	/**
	 * 内部电话号码标识
	 */
	public static final String LINENUMBER_PREFIX = "1081";
	
	/** 网络切换情况分类*/
	public static int NET_TYPE_WIFI_OR_3G = 0;
	public static int NET_TYPE_MOBILE_2G = 1;
	public static int NET_UNABLE = 2;
	
}
