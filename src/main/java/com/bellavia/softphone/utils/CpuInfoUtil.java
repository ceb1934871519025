/*
 * Reads /proc/cpuinfo through a cat process and turns the first CPU architecture line into an
 * integer. It returns 0 when that line is absent, the read fails or the value holds no digits.
 */
package com.bellavia.softphone.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class CpuInfoUtil {

	/** arm version: 5 **/
	public static final int ARM_VERSION_5 = 0x5;

	/**
	 * get cpu arm version.
	 * 
	 * @return arm version
	 */
	public static int getCPUArmVersion() {
		int version = 0;
		String str = "";
		InputStreamReader r = null;
		LineNumberReader lnr = null;
		try {
			Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			r = new InputStreamReader(process.getInputStream());
			lnr = new LineNumberReader(r);
			int num = 1;
			// Scans at most 99 lines before giving up.
			while (num < 100) {
				str = lnr.readLine();
				if (str == null) {
					break;
				}

				if (str.indexOf("CPU architecture") > -1) {
					str = str.substring(str.indexOf(":") + 1, str.length());
					str = str.trim();
					break;
				}
				num++;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (r != null) {
					r.close();
				}
				if (lnr != null) {
					lnr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (str != null && str.length() != 0) {
			// Keeps only the digits and joins them: 7 gives 7 and AArch64 gives 64.
			String[] array = str.split("\\D+");
			StringBuffer sb = new StringBuffer();
			for (String string : array) {
				sb.append(string);
			}
			// A value with no digits joins to an empty string, which fails this check, so version
			// stays 0.
			if(sb.toString().matches("\\d+")){
				version = Integer.parseInt(sb.toString());
			}
		}
		return version;
	}
}
