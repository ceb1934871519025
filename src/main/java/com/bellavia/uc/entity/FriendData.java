package com.bellavia.uc.entity;

import java.util.ArrayList;
import java.util.List;

public class FriendData {

	
	public List<Friend> getSearchFriend( int size,String getSearchString) { 
		List<Friend> friendList = new ArrayList<Friend>();
		Friend friend;
		// size is a page index. Pages 0 to 2 return 15 friends each, and page 1 uses i from 15 to
		// 29, for example qzId "1234515". From page 3 on the list is empty.
		if(size<3){
			for (int i = size*15; i < size*15+15; i++) {
				friend = new Friend();
				friend.setQzId("12345"+i);
				friend.setLineNumber("108112345"+i);
				friend.setName(getSearchString+"_"+i);
				friendList.add(friend);
			}
		}
		return friendList;
	} 
	
	public List<Friend> getFriend() {

		Friend friend;
		List<Friend> friendList = new ArrayList<Friend>();

		// Always 15 fixed entries with the same pattern of ids.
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

		FriendBoundAccount friend;
		List<FriendBoundAccount> friendList = new ArrayList<FriendBoundAccount>();

		for (int i = 0; i < 15; i++) {
			friend = new FriendBoundAccount();
			friend.setQzId("12345"+i);
			friend.setType(weiboType);
			friend.setName(weiboType+"\ufffd\ufffd\ufffd\ufffd"+i);
			friendList.add(friend);
		}

		return friendList;

	}
}
