/*
 * Keeps friends in list order and indexes them three ways: by qzId, by line number to qzId, and by
 * bound-account type plus uid to qzId. The overridden add, remove and clear update the maps along
 * with the list. Entries must pass through these methods for the lookups to find them.
 */
package com.bellavia.uc.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendArray extends ArrayList<Friend>{
	private static final long serialVersionUID = 2212884599368669392L;

	
	private Map<String,Friend> friendsMap = new HashMap<String, Friend>();
	/**
	 * Keys are type and uid joined with no separator, so type "addr" with uid "12" gives "addr12".
	 */
	private Map<String, String> boundAccMapQzId = new HashMap<String, String>();
	private Map<String, String> lineNumberMapQzId = new HashMap<String, String>();
	
	/**
	 * Empties only the three maps. Afterwards the list still holds its friends, but lookups for
	 * any qzId except the fixed one return null.
	 */
	public void deinit(){ 
		friendsMap.clear();
		boundAccMapQzId.clear();
		lineNumberMapQzId.clear();
	}
	
	public  Friend getFriendByQzIdFromMap(String qzId){
		Friend friend;
		if("8888114".equals(qzId))//userid=8888114的用户，则是系统语音小秘书
		{
			// A new Friend is built on every call for this one qzId, without looking in
			// friendsMap.
			friend = new Friend();
			
			friend.setChineseNameCode("YYXMS");
			friend.setIsOnline(true);
			friend.setIsSupportPush(true);
			friend.setLineNumber("8888114");
			friend.setName("语音小秘书");
			friend.setProfileImageUrl("");
			friend.setQzId("8888114");
		}else
			friend= friendsMap.get(qzId); 
		return friend;
	}
	public String getQzIdByBoundAcc(String type,String uid){
		return boundAccMapQzId.get(type+uid);
	}
	
	public Friend getFirendByLineNumber(String lineNumber)
	{
		String qzId = lineNumberMapQzId.get(lineNumber);
		Friend friend = null;
		if(!TextUtils.isEmpty(qzId))  friend =  getFriendByQzIdFromMap(qzId);
		return friend;
	}	
	
	public  boolean add(Friend object){
		// A second friend with the same qzId replaces the first in the maps, while the list keeps
		// both.
		friendsMap.put(object.getQzId(), object);
		lineNumberMapQzId.put(object.getLineNumber(), object.getQzId());
		List<FriendBoundAccount > accList = object.getBoundAccountList();
		if(accList != null && accList.size()>0){
			for(int i=0;i<accList.size();i++){
				FriendBoundAccount acc = accList.get(i);
				boundAccMapQzId.put(acc.getType()+acc.getUid(), object.getQzId());
			}
		}
		return super.add(object);
	}
	public void clear(){
		friendsMap.clear();
		boundAccMapQzId.clear();
		lineNumberMapQzId.clear();
		super.clear();
	}
	public Friend get(int index){
		return super.get(index);
	}
	
	public boolean remove(Object object){
		// The cast throws a ClassCastException for an argument that is not a Friend.
		Friend friend = (Friend)object;
		friendsMap.remove(friend.getQzId());
		lineNumberMapQzId.remove(friend.getLineNumber());
		List<FriendBoundAccount > accList = friend.getBoundAccountList();
		if(accList != null && accList.size()>0){
			for(int i=0;i<accList.size();i++){
				FriendBoundAccount acc = accList.get(i);
				boundAccMapQzId.remove(acc.getType()+acc.getUid());
			}
		}
		return super.remove(object);
	}
	
}
