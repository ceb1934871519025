/*
 * Builds and writes system call-log rows for SIP calls: CalllogValuesForCall turns a call's
 * direction, remote contact and start time into ContentValues, and addCallLog inserts them at
 * Calls.CONTENT_URI.
 */
package com.bellavia.softphone.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog.Calls;
import android.text.TextUtils;

import com.bellavia.softphone.models.CallInfo;
import com.bellavia.softphone.service.SipService;
import com.bellavia.util.FileUtil;
import com.bellavia.util.UUIDGenerator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallLogHelper {

	public static void addCallLog(ContentResolver cr, ContentValues cv) {
		cr.insert(Calls.CONTENT_URI, cv);
	}

	public static ContentValues CalllogValuesForCall(Context context, CallInfo call, long callDate) {
		ContentValues values = new ContentValues();
		int callLogType = Calls.OUTGOING_TYPE;

		// incoming call that was never started nor hung up counts as missed
		if (call.isIncoming()) {
			callLogType = Calls.INCOMING_TYPE;
			if (callDate <= 0 && !call.isHangUp()) {
				callLogType = Calls.MISSED_TYPE;
			}
		}

		// 解析sip, 获取号码和displayname
		String phoneNumber = "";
		String displayName = "";
		String name = "";

		// Matches an optional quoted display name, then a sip: or sips: URI, optionally in angle
		// brackets. For "Desk" <sip:1001@host>, group 1 is Desk and group 2 is 1001. On no match,
		// the name stays empty and no lineNumber is stored.
		Pattern uriNumberOnly = Pattern.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
		Matcher uriNumberMatch = uriNumberOnly.matcher(call.getRemoteContact());

		if (uriNumberMatch.matches()) {
			displayName = uriNumberMatch.group(1).trim();
			phoneNumber = uriNumberMatch.group(2);
			FileUtil.addLog("ContentValues--displayName=" + displayName + " || phoneNumber=" + phoneNumber, "DEBUG",
					CallLogHelper.class, "InCallInfo", null);
			if (!TextUtils.isEmpty(phoneNumber)) {
				values.put("lineNumber", phoneNumber);
			}
			if (!TextUtils.isEmpty(displayName)) {
				name = displayName;
			} else {
				name = phoneNumber;
			}

			if (callLogType == Calls.OUTGOING_TYPE) {

				// Outgoing calls look the name up in SipService.numberNameMap under sip:number,
				// replacing the name chosen above.
				name = SipService.numberNameMap.get("sip:" + phoneNumber);

			}

		}

		values.put(Calls.CACHED_NAME, name);
		values.put("qzId", "");
		values.put("call_id", call.getCall_id().getPtr());

		values.put(Calls.DATE, callDate > 0 ? callDate : System.currentTimeMillis());
		// Duration is whole seconds from callDate to now, so a call begun 65500 ms ago logs 65.
		// Without a start time, the date is now and the duration is 0.
		values.put(Calls.DURATION, callDate > 0 ? ((System.currentTimeMillis() - callDate) / 1000) : 0);
		values.put(Calls.TYPE, callLogType);
		values.put("anaysisiD", UUIDGenerator.getUUID());

		return values;
	}
}
