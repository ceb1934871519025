package com.bellavia.softphone.constant;

/**
 * The codes run contiguously from 0x0 to 0xf, one per radio technology, with 0x0 for unknown. Keep
 * each value unique, or two network types become indistinguishable.
 */
public class NetWorkTypeConstants {
	
	 public static final int NETWORK_UNKOWN = 0x0;
     public static final int NETWORK_GPRS = 0x1;
	 public static final int NETWORK_EDGE = 0x2;
     public static final int NETWORK_UMTS = 0x3;
     public static final int NETWORK_CDMA = 0x4;
	 public static final int NETWORK_EVDO_0 = 0x5;
	 public static final int NETWORK_EVDO_A = 0x6;
	 public static final int NETWORK_1X_RTT = 0x7;
     public static final int NETWORK_HSDPA = 0x8;
     public static final int NETWORK_HSUPA = 0x9;
     public static final int NETWORK_HSPA = 0xa;
     public static final int NETWORK_IDEN = 0xb;
	 public static final int NETWORK_EVDO_B = 0xc;
	 public static final int NETWORK_LTE = 0xd;
	 public static final int NETWORK_EHRPD = 0xe;
	 public static final int NETWORK_HSPAP = 0xf;

}
