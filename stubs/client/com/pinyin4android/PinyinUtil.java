// Stand-in for the pinyin4android library's com.pinyin4android.PinyinUtil, handing on to pinyin4j.
package com.pinyin4android;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinUtil {

	/** First reading of a Han character with its tone digit (e.g. "zhang1"), or null when it has none. */
	public static String toPinyin(Context context, char c) {
		String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
		if (readings == null || readings.length == 0) {
			return null;
		}
		return readings[0];
	}
}
