/*
 * Holds one friend's record: qzId, line number, name, online and push flags, profile image URL,
 * bound accounts and an action marker that takes the USER_ADD, USER_UPDATE or USER_ROMOVE values.
 * The two flag getters turn a null Boolean into false and store it. getAddrUid derives its result
 * from the bound account list.
 */
package com.bellavia.uc.entity;

import java.io.Serializable;
import java.util.List;

public class Friend  implements Serializable{
	private static final long serialVersionUID = 8676137391590383359L;
	/**
	 * Each key string equals the name of the field it stands for; for example, NAMECODE is
	 * "chineseNameCode".
	 */
	public static final String QZ_ID = "qzId";
	public static final String LINE_NUMBER = "lineNumber";
	public static final String NAME = "name";
	public static final String IS_SUPPORT_PUSH = "isSupportPush";
	public static final String PROFILE_IMAGE_URL = "profileImageUrl";
	public static final String IS_ONLINE = "isOnline";
	public static final String NAMECODE = "chineseNameCode";
	public static final String ONECALL_LINE_NUMBER = "onecallLineNumber";
	
	public static final String USER_ADD = "added";
	public static final String USER_UPDATE = "updated";
	public static final String USER_ROMOVE = "removed";
	
	private String qzId;
	private String lineNumber;
	private String name;	
	/**
	 * Boxed so that a value can be absent; the getters below replace null with false.
	 */
	private Boolean isSupportPush;
	private String profileImageUrl;
	/**
	 * Has no setter; only getAddrUid fills it, and it keeps the last value found there.
	 */
	private String addrUid;
	private Boolean isOnline;
	private String chineseNameCode;
	private String action;
	private List<FriendBoundAccount> boundAccountList ;
	private int heightCount;
	private int heightBegin;
	private String onecallLineNumber;

    
    /**
     * Scans every bound account and keeps the uid of the last one whose type is "addr": for
     * [addr/u1, mail/x, addr/u2] the result is "u2". A null or empty list leaves the stored value
     * as it was, and a null result becomes "". An account with a null type throws here.
     */
    public String getAddrUid(){    	
    	if( boundAccountList != null && boundAccountList.size()>0){
    		for(int i =0;i< boundAccountList.size();i++){
    			FriendBoundAccount acc = boundAccountList.get(i);
    			if (acc.getType().equals("addr")) {
    				addrUid= acc.getUid();
    			}
    		}
    	}
    	if(addrUid == null) addrUid = "";    	   	
    	return addrUid;
    }
	
	public String getQzId() {
		return qzId;
	}
	public void setQzId(String qzId) {
		this.qzId = qzId;
	}
	public String getLineNumber() {
		return lineNumber;
	}
	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public Boolean getIsSupportPush() {
		if(isSupportPush == null) isSupportPush = false;
		return isSupportPush;
	}
	public void setIsSupportPush(Boolean isSupportPush) {
		this.isSupportPush = isSupportPush;
	}
	public String getProfileImageUrl() {
		return profileImageUrl;
	}
	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}
	public Boolean getIsOnline() {
		if(isOnline == null) isOnline = false;
		return isOnline;
	}
	public void setIsOnline(Boolean isOnline) {
		this.isOnline = isOnline;
	}
	public List<FriendBoundAccount> getBoundAccountList() {
		return boundAccountList;
	}
	public void setBoundAccountList(List<FriendBoundAccount> boundAccountList) {
		this.boundAccountList = boundAccountList;
	}
	public String getChineseNameCode() {
		return chineseNameCode;
	}
	public void setChineseNameCode(String chineseNameCode) {
		this.chineseNameCode = chineseNameCode;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public int getHeightBegin() {
		return heightBegin;
	}
	public void setHeightBegin(int heightBegin) {
		this.heightBegin = heightBegin;
	}
	public int getHeightCount() {
		return heightCount;
	}
	public void setHeightCount(int heightCount) {
		this.heightCount = heightCount;
	}
	public String getOnecallLineNumber() {
		return onecallLineNumber;
	}
	public void setOnecallLineNumber(String onecallLineNumber) {
		this.onecallLineNumber = onecallLineNumber;
	}
	
}
