package com.bellavia.uc.constant;

public class WeiBoCallConstants {

	// Set by the application class of each build (WeiboCallApp).
	public static String WEIBO_APK_VERSION_STR = "";
	public static int WEIBO_APK_VERSION_INT = 0;

	// Size in bytes at which the log file is zipped and uploaded.
	public static final Integer LOG_FILE_MAX_SIZE = 1024 * 1024;

	// Network states, same codes as ConstantSoftphone.
	public static final int NET_TYPE_WIFI_OR_3G = 0;
	public static final int NET_TYPE_MOBILE_2G = 1;
	public static final int NET_UNABLE = 2;

	// Weighted length of a chat text (a CJK character counts 2): the whole input, and each
	// message a long input is split into.
	public static final int SMS_CONTENT_TOTAL_MAX_SIZE = 1400;
	public static final int SMS_CONTENT_EACH_MAX_SIZE = 140;
}
