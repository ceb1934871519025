/*
 * Holds one phone contact: id, name, photo id and its numbers. The numbers are kept both as a
 * comma-separated string and as a list, and each getter rebuilds its own form from the other when
 * its own is empty. A per-number map to qzId values is created on first use. Contacts sort by name
 * through UCManagerApp.collator, and the clone methods copy action, name and numbers into new
 * objects for list copies.
 */
package com.bellavia.uc.entity;

import android.text.TextUtils;

import com.bellavia.uc.application.UCManagerApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactUser  implements Serializable,Comparable<ContactUser>{
	private static final long serialVersionUID = -6581367158695406795L; 
	public static final String NAME = "name";
	public static final String NUMBERS = "numbers";
	public static final String CONTACT_ID = "contactId";
	public static final String PHOTO_ID = "photoId";	
	
	public static final String USER_ADD = "added";
	public static final String USER_UPDATE = "updated";
	public static final String USER_ROMOVE = "removed";
	/**
	 * The string fields start as empty strings, so their getters return "" rather than null until
	 * a setter stores null.
	 */
	private String contactId = "";
	private String name = "";
	private String photoId = "";
	private String numbers = "";
	private String chineseNameCode = "";
	private String action = "";
	private int heightCount;
	private int heightBegin;	
	/**
	 * Starts as an empty list, so getNumberList reads the numbers string only while this list
	 * stays empty or is set to null.
	 */
	private List<String> numberList = new ArrayList<String>();
	/**
	 * Left null until a getter or putQzIdMapItem creates it; getQzIdMap hands out the live map, so
	 * a caller's changes reach this contact.
	 */
	private Map<String,String> qzIdMap; 
	private String searchNumber;//克隆时不复制

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getChineseNameCode() {
		return chineseNameCode;
	}

	public void setChineseNameCode(String chineseNameCode) {
		this.chineseNameCode = chineseNameCode;
	}

	public String getNumbers() {
		 // This is cached once and is not refreshed when the list changes later. For example, the
		 // list ["123","456"] gives "123,456", which getNumberList splits back.
		 if(TextUtils.isEmpty(numbers) && numberList!=null &&numberList.size()>0) numbers = TextUtils.join(",", numberList);
		return numbers;
	}

	public void setNumbers(String numbers) {
		this.numbers = numbers;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public List<String> getNumberList() {
		
		//列表为空时，从逗号分隔的numbers重新拆分出号码列表
		if((numberList == null || numberList.size()== 0) && !TextUtils.isEmpty(numbers))
		{
			// String.split drops trailing empty pieces but keeps inner ones: "123,,456" gives
			// ["123", "", "456"], while "123," gives ["123"].
			String [] strlist = numbers.split(",");
			if(strlist != null && strlist.length > 0){
				numberList = new ArrayList<String>();
				for(int i= 0; i < strlist.length; i++){
					numberList.add(strlist[i]);
				}
			}
		}
		return numberList;
	}

	public void setNumberList(List<String> numberList) {
		this.numberList = numberList;
	}

	public Map<String, String> getQzIdMap() {
		if(qzIdMap == null)	qzIdMap = new HashMap<String, String>();
		return qzIdMap;
	}

	public void setQzIdMap(Map<String, String> qzIdMap) {
		this.qzIdMap = qzIdMap;
	}
	
	public void putQzIdMapItem(String number,String qzid) {
		if(qzIdMap == null)	qzIdMap = new HashMap<String, String>();
		qzIdMap.put(number,qzid);
	}
	
	public void removeQzIdMapItem(String number) {
		
		// Unlike the other map accessors this does not create the map, since removing from a
		// missing map has nothing to do.
		if(qzIdMap != null)
			qzIdMap.remove(number);
	}
	
	public String getQzIdMapItem(String number) {
		// An unknown number, or a map that was just created, gives null.
		if(qzIdMap == null)	qzIdMap = new HashMap<String, String>();
		return qzIdMap.get(number);
	}

	public int getHeightCount() {
		return heightCount;
	}

	public void setHeightCount(int heightCount) {
		this.heightCount = heightCount;
	}

	public int getHeightBegin() {
		return heightBegin;
	}

	public void setHeightBegin(int heightBegin) {
		this.heightBegin = heightBegin;
	}
	
	 //复制action、name和号码列表，不含头像
	 public  ContactUser CloneWithoutBitmap() { 
		 ContactUser user= new ContactUser();
		 user.setAction(this.action); 
		 user.setName(this.name); 
		 // The new user's getNumberList returns its own fresh list, so the two lists are separate
		 // but share the same strings. Numbers set only as the comma string are split first;
		 // otherwise this.numberList must not be null. contactId, photoId, qzIdMap and
		 // searchNumber are left at their defaults.
		 user.getNumberList().addAll(this.getNumberList());
		 return user;
	 }
 
	 //对list深克隆
	 public static List<ContactUser> CloneContactUserList(List<ContactUser> contactList)
	 { 
		 List<ContactUser> newList = null;
		 // Null or empty input returns null, not an empty list, so callers must check for null.
		 if(contactList == null || contactList.size()== 0) return null;
		 newList = new ArrayList<ContactUser>();
		 for(ContactUser user : contactList)
		 {
			 // Each element gets its own ContactUser and its own number list; a null element in
			 // the input would throw a NullPointerException here.
			 newList.add(user.CloneWithoutBitmap());	
		 }

		 return newList;
	 }
	
	@Override
	public int compareTo(ContactUser another) { 
		 
		  return UCManagerApp.collator.compare(this.getName(), another.getName()); 
	} 
	 
	public String getSearchNumber() {
		return searchNumber;
	}

	public void setSearchNumber(String searchNumber) {
		this.searchNumber = searchNumber;
	}
	
}
