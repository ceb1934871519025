/*
 * A single callback that reports, as a boolean, whether an invite was sent.
 */
package com.bellavia.uc.listener;

public interface SendInviteListener {
	public void returnIfSend(boolean ifSend);
}
