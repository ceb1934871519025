/*
 * Callbacks that deliver bound-friend list data as a RetMsg and signal head-image readiness with
 * no payload.
 */
package com.bellavia.uc.listener;

import com.bellavia.uc.entity.RetMsg;

public interface SinaUserMgrListener {
    void returnFriendBoundListData(RetMsg retMSg);
    void returnFriendBoundHeadImage();
}
