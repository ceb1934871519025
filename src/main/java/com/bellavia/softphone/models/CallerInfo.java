/*
 * Resolves a SIP URI to a phone-book contact. It extracts the user part and maps it to a uid,
 * through a friend's bound number or a phone-number conversion. It then looks up a contact id and
 * queries that contact's display name and custom ringtone. Fields left at their defaults mean no
 * contact was found.
 */
package com.bellavia.softphone.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.entity.Friend;
import com.bellavia.util.StringConvertUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone contact behind a caller, for the ringtone to play.
 */
public class CallerInfo {
	public boolean contactExists = false;
	public Uri contactRingtoneUri;
	public String name;

	/**
	 * A caller's line number leads to the friend's bound phone number; any other number is taken
	 * as a phone number. Returns null when the uri has no user part.
	 */
	public static CallerInfo getCallerInfoFromSipUri(Context context, String sipUri) {
		// Example: "<sip:1081000001@host>" gives group 1 = "1081000001". The user part stops at
		// the first "@" or ">", and "sips:" is accepted too.
		Matcher matcher = Pattern.compile("sips?:([^@>]+)").matcher(sipUri);
		if (!matcher.find()) {
			return null;
		}
		String number = matcher.group(1);
		UCManagerApp application = (UCManagerApp) context.getApplicationContext();
		Friend friend = application.getFriendMgr().getFirendByLineNumber(number);
		String uid = friend != null ? friend.getAddrUid() : StringConvertUtil.getPhoneUid(number);
		String contactId = application.getContactMgr().getNumberUidMatchContactIdMap().get(uid);

		CallerInfo info = new CallerInfo();
		// Without a matching contact the method returns an empty CallerInfo with contactExists
		// false, not null.
		if (TextUtils.isEmpty(contactId)) {
			return info;
		}
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(Contacts.CONTENT_URI, contactId),
				new String[] { Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE }, null, null, null);
		if (cursor != null) {
			// Only the first row is read. An empty ringtone column leaves contactRingtoneUri null.
			if (cursor.moveToFirst()) {
				info.contactExists = true;
				info.name = cursor.getString(0);
				String ringtone = cursor.getString(1);
				if (!TextUtils.isEmpty(ringtone)) {
					info.contactRingtoneUri = Uri.parse(ringtone);
				}
			}
			cursor.close();
		}
		return info;
	}
}
