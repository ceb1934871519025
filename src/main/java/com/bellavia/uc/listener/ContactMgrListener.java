/*
 * A single no-argument callback that announces contact data without carrying any payload.
 */
package com.bellavia.uc.listener;

public interface ContactMgrListener {
	public void returnContactData();
}
