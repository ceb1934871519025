/*
 * Reads /proc/cpuinfo through a cat process and returns the number on its "CPU architecture" line,
 * or 0 when no such number is found.
 */
package com.bellavia.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class CpuInfoUtil {
	public static final int ARM_VERSION_5 = 5;

	public static int getCPUArmVersion() {
		InputStreamReader ir = null;
		LineNumberReader input = null;
		String line = "";
		try {
			Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			ir = new InputStreamReader(process.getInputStream());
			input = new LineNumberReader(ir);
			// 最多读取99行
			for (int i = 1; i < 100; i++) {
				line = input.readLine();
				if (line == null) {
					break;
				}
				if (line.indexOf("CPU architecture") > -1) {
					// Keeps the text after the colon. If the input ends first, readLine leaves
					// line null and the method returns 0.
					line = line.substring(line.indexOf(":") + 1, line.length());
					line = line.trim();
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (ir != null) {
					ir.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (null == line || line.length() == 0) {
			return 0;
		}

		// Joins every run of digits, so a value like "5TE" gives 5; text with no digits leaves
		// nothing to parse and gives 0.
		String[] temp = line.split("\\D+");
		StringBuffer sb = new StringBuffer();
		for (String str : temp) {
			sb.append(str);
		}
		int version = 0;
		if (sb.toString().matches("\\d+")) {
			version = Integer.parseInt(sb.toString());
		}
		return version;
	}
}
