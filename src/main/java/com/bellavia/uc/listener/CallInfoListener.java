/*
 * Callback through which a manager pushes each non-null CallInfo update to the UI.
 */
package com.bellavia.uc.listener;

import com.bellavia.softphone.models.CallInfo;

public interface CallInfoListener {
	public void updateCallInfoUI(CallInfo call);
}
