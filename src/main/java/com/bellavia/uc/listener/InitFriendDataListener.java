/*
 * A one-method callback run when friend data initialises successfully; there is no failure
 * callback.
 */
package com.bellavia.uc.listener;

public interface InitFriendDataListener {
    void onInitFriendDataSuccess();
}
