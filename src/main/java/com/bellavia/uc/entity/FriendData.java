/*
 * Builds fixed sample lists of Friend and FriendBoundAccount objects in memory. Their qzIds are
 * made from the prefix "12345" and a running index, so the bound accounts line up with the friends
 * of getFriend.
 */
package com.bellavia.uc.entity;

import java.util.ArrayList;
import java.util.List;

public class FriendData {

	
	public List<Friend> getSearchFriend( int page,String searchString) { 
		List<Friend> friendList = new ArrayList<Friend>();
		Friend friend;
		// page counts from 0. Pages 0 to 2 return 15 friends each, and page 1 uses i from 15 to
		// 29, for example qzId "1234515". From page 3 on the list is empty.
		if(page<3){
			for (int i = page*15; i < page*15+15; i++) {
				friend = new Friend();
				friend.setQzId("12345"+i);
				friend.setLineNumber("108112345"+i);
				friend.setName(searchString+"_"+i);
				friendList.add(friend);
			}
		}
		return friendList;
	} 
	
	public List<Friend> getFriend() {

		Friend friend;
		List<Friend> friendList = new ArrayList<Friend>();

		// Always 15 friends, with i from 0 to 14; i = 3 gives qzId "123453" and line number
		// "1081123453", online and without push.
		for (int i = 0; i < 15; i++) {
			friend = new Friend();
			friend.setQzId("12345"+i);
			friend.setLineNumber("108112345"+i);
			friend.setName("\ufffd\ufffd\ufffd\ufffd"+i);			
			friend.setIsSupportPush(false);
			friend.setIsOnline(true);
			friendList.add(friend);
		}

		return friendList;

	} 
	
	
	public List<FriendBoundAccount> getFriendBoundAccount( String weiboType) { 

		FriendBoundAccount account;
		List<FriendBoundAccount> accountList = new ArrayList<FriendBoundAccount>();

		// Uses the same indexes as getFriend, so account i carries friend i's qzId, and each
		// account gets the given type.
		for (int i = 0; i < 15; i++) {
			account = new FriendBoundAccount();
			account.setQzId("12345"+i);
			account.setType(weiboType);
			account.setName(weiboType+"\ufffd\ufffd\ufffd\ufffd"+i);
			accountList.add(account);
		}

		return accountList;

	}
}
