package com.bellavia.util;

import java.security.MessageDigest;

public class StringConvertUtil {

	/** 32-character lowercase hex MD5 of the UTF-8 bytes. */
	public static String MD5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Id of a phone number as an address-book account: the number without "-", spaces and "+86"
	 * (as SysContactDao normalizes it), hashed with MD5.
	 */
	public static String getPhoneUid(String phoneNumber) {
		String number = phoneNumber.replace("-", "").replace(" ", "")
				.replace("+86", "");
		return MD5(number);
	}

	/** True when every character is a digit. */
	public static boolean isNumeric(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
