/*
 * Builds a string of initials: each character becomes the first letter of its PinyinUtil reading,
 * or stays as is when it has none.
 */
package com.bellavia.util;

import android.content.Context;

import com.pinyin4android.PinyinUtil;

public class Pinyin {
	public static String getPinYinHeadChar(String str,Context context) {

        String convert = "";
        // A null input becomes empty, so the loop does not run and "" is returned.
        if(str==null||str.equals("")){  
        	str = ""; 
        }
        for (int j = 0; j < str.length(); j++) {
            char word = str.charAt(j);
            String pinyin = PinyinUtil.toPinyin(context,word);
            if (pinyin != null && pinyin.length() > 0) {  
                convert += pinyin.charAt(0); 
            }else{
            	convert += word; 
            }
        }
        
        return convert;
    }
}
