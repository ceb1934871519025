package com.bellavia.uc.listener;

import com.bellavia.uc.entity.RetMsg;

/**
 * Account callbacks, mostly carrying a RetMsg; unbinding also passes the account name, and
 * synchronisation adds an isAccChanged flag.
 */
public interface QzAccountMgrListener {
	public void returnSynchroBoundAccounts(RetMsg retMSg,Boolean isAccChanged);
	public void returnUnBoundResult(RetMsg retMsg,String accountName);
	public void returnBoundResult(RetMsg retMsg);
	public void returnVerifyAndBind(RetMsg retMsg);
	public void returnCheckAppVersion(RetMsg retMsg);
	public void returnLogoutAccount();
	public void returnGetCode(RetMsg retMsg);
}
