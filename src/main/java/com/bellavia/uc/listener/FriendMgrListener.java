/*
 * Friend-management callbacks: search, friend request, remark update and removal each deliver a
 * RetMsg result, while returnGetBountaccList takes no argument.
 */
package com.bellavia.uc.listener;

import com.bellavia.uc.entity.RetMsg;

public interface FriendMgrListener {
	public void returnSearchUsers(RetMsg retMsg);
	public void returnAskForMakeFriend(RetMsg retMsg);
	public void returnUpdateFriendRemark(RetMsg retMsg);
	public void returnGetBountaccList();
	public void returnRemoveFriends(RetMsg retMsg);
}
