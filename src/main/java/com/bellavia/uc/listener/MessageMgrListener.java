/*
 * A single no-argument callback that signals a change in message data.
 */
package com.bellavia.uc.listener;

public interface MessageMgrListener {
	public void returnChangeMessageData();
}
