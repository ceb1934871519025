/*
 * Reads every phone row from the system contacts provider, sorted by display name, and folds
 * consecutive rows that share a contact id into one ContactUser per contact. While doing so it
 * fills three lookup maps: normalized number to phone type, a uid derived from each number to
 * contact id, and contact id to photo id. The getters expose these maps, so
 * getContactUserListFromSys must run before they hold anything. The maps are fields that are never
 * cleared, so repeated calls on one instance keep adding to the same entries.
 */
package com.bellavia.uc.database.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.bellavia.uc.entity.ContactUser;
import com.bellavia.util.Pinyin;
import com.bellavia.util.StringConvertUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysContactDao {
	private Map<String, Integer> numberTypeMap = new HashMap<String, Integer>();
	private Map<String, String> numberMatchContactIdMap = new HashMap<String, String>();
	private Map<String, String> contactIdPhotoIdMap = new HashMap<String, String>();
	
	Context context = null;

	public SysContactDao(Context context) {
		this.context = context;

	}
	
	public List<ContactUser> getContactUserListFromSys() {
		ContentResolver cr = context.getContentResolver();
		List<ContactUser> list = new ArrayList<ContactUser>();
		
		String[] CONTACT_COLUMNS = new String[] { Phone.CONTACT_ID, Phone.TYPE,
				Phone.NUMBER, Phone.DISPLAY_NAME,
				"photo_id", RawContacts.ACCOUNT_NAME };

		Cursor cur = cr.query(Phone.CONTENT_URI,
				CONTACT_COLUMNS, null, null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		// -1 marks that no row has been read yet, so the first row never flushes an empty contact.
		long contact_id = -1;
		long contact_id_pre = -1;

		ContactUser contactUser = new ContactUser();

		if (cur != null && cur.moveToFirst()) {
			for (int i = 0; i < cur.getCount(); i++) {
				contact_id = cur
						.getLong(cur.getColumnIndex(Phone.CONTACT_ID));
				String number = cur.getString(cur.getColumnIndex(Phone.NUMBER));
				Integer type = cur.getInt(cur.getColumnIndex(Phone.TYPE));
				String name = cur.getString(cur
						.getColumnIndex(Phone.DISPLAY_NAME));
				String photoId = cur.getString(cur.getColumnIndex("photo_id"));
				
				if (!TextUtils.isEmpty(number)) {
					// Dashes, then spaces, then "+86" are removed: "+86 138-1234-5678" becomes
					// "+86 13812345678", then "+8613812345678", then "13812345678".
					if(number.contains("-")){
						number = number.replace("-", "");
					}
					if (number.contains(" ")) {
						number = number.replace(" ", "");
					}
					if (number.contains("+86")) {
						number = number.replace("+86", "");
					}
					
					// If the same number appears on a later row, its type overwrites the earlier
					// one.
					numberTypeMap.put(number, type);
				}
				
				// 联系人变化时保存上一个联系人
				if(contact_id_pre != -1 && contact_id != contact_id_pre){
					addContactUser(list, contactUser);

					// 重新new
					contactUser = new ContactUser();
				}
				
				if(!TextUtils.isEmpty(number)){
					contactUser.getNumberList().add(number);
				}
				// Name, id, name code and photo are set on every row of a group, so the values
				// from the group's last row are the ones kept.
				contactUser.setName(name);				
				contactUser.setContactId(contact_id+ "");
				contactUser.setChineseNameCode(Pinyin.getPinYinHeadChar(name, context).toUpperCase());
				contactUser.setPhotoId(photoId);
				
				contact_id_pre = contact_id;
				
				cur.moveToNext();// 下移游标
			}
			// the last contact has no next contact's row to end it
			addContactUser(list, contactUser);
		}
		if (cur != null) {
			cur.close();
		}

		
		return list;
	}
	
	/** Saves a finished contact: its numbers' uid map entries, its "a, b" numbers and its photo. */
	private void addContactUser(List<ContactUser> list, ContactUser contactUser) {
		if(contactUser.getNumberList() != null){
			for(int t=0; t<contactUser.getNumberList().size(); t++){
				numberMatchContactIdMap.put(StringConvertUtil.getPhoneUid(contactUser.getNumberList().get(t)), contactUser.getContactId()+"");
			}
		
			// List.toString gives "[138, 139]", and stripping the brackets leaves "138, 139".
			String numbers = contactUser.getNumberList().toString();
			numbers = numbers.replace("[", "")	.replace("]", "");
		
			contactUser.setNumbers(numbers);
		}
		
		if(!TextUtils.isEmpty(contactUser.getPhotoId())){
			contactIdPhotoIdMap.put(contactUser.getContactId(), contactUser.getPhotoId());
		}
		
		list.add(contactUser);
	}
	
	public Map<String, Integer> getNumberTypeMap(){
		// Returns the live field, not a copy, so later calls keep changing what the caller holds.
		return numberTypeMap;
	}
	public Map<String, String> getNumberMatchContactIdMap(){
		return numberMatchContactIdMap;
	}
	public Map<String, String> getContactIdPhotoIdMap(){
		return contactIdPhotoIdMap;
	}
}
