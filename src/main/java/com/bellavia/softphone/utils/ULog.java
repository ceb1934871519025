/*
 * Forwards each message to FileUtil.addLog at DEBUG level with the given tag and no exception.
 */
package com.bellavia.softphone.utils;

import com.bellavia.util.FileUtil;

/** Log of the softphone code: logcat plus the app's log file (FileUtil lets "ULog" through). */
public class ULog {

	public static void d(String tag, String msg) {
		FileUtil.addLog(msg, "DEBUG", ULog.class, tag, null);
	}
}
