package com.bellavia.uc.entity;

import java.io.Serializable;

/**
 * An account bound to the user's own qzId. The Boolean flags stay null until the server sets them.
 */
public class MyBoundAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uid;
	private String type;
	private String name;
	private String token;
	private long expiresIn;
	private Boolean isAlwaysUpdate;
	private Boolean isDefaultAcc;
	private Boolean isNewAccount;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public Boolean getIsAlwaysUpdate() {
		return isAlwaysUpdate;
	}

	public void setIsAlwaysUpdate(Boolean isAlwaysUpdate) {
		this.isAlwaysUpdate = isAlwaysUpdate;
	}

	public Boolean getIsDefaultAcc() {
		return isDefaultAcc;
	}

	public void setIsDefaultAcc(Boolean isDefaultAcc) {
		this.isDefaultAcc = isDefaultAcc;
	}

	public Boolean getIsNewAccount() {
		return isNewAccount;
	}

	public void setIsNewAccount(Boolean isNewAccount) {
		this.isNewAccount = isNewAccount;
	}
}
