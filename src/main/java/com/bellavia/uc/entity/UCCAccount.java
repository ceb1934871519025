package com.bellavia.uc.entity;

/**
 * An enterprise (UCC) login: enterprise code, account and password, and what the UCM server
 * returned for them.
 */
public class UCCAccount {
	public String qyname;
	public String account;
	public String password;
	public String name;
	public String userid;
	public String global_token;

	public UCCAccount(String qyname, String account, String password,
			String name, String userid, String global_token) {
		this.qyname = qyname;
		this.account = account;
		this.password = password;
		this.name = name;
		this.userid = userid;
		this.global_token = global_token;
	}

	/** Same login: same enterprise and account. */
	public boolean isEqual(UCCAccount other) {
		if (other == null) {
			return false;
		}
		return String.valueOf(qyname).equals(String.valueOf(other.qyname))
				&& String.valueOf(account).equals(String.valueOf(other.account));
	}
}
