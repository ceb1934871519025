/*
 * Holds the user's own profile and account values: image URL, detail, sex, host page, location,
 * qzId, check token, line number and its password, a new-account flag and bound accounts. It is a
 * plain Serializable bean whose getters and setters store and return the fields with no defaults
 * or checks.
 */
package com.bellavia.uc.entity;

import java.io.Serializable;
import java.util.List;

public class MyQzInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 5516700451535096876L;
	private String profileImageUrl;
	private String detail;
	private String sex;
	private String hostPage;
	private String location;
	private String qzId;
	private String qzCheckToken;
	private String qzLineNumber;
	private String qzLineNumberPassWord;
	/**
	 * Boxed and never defaulted, so getIsNewQzAccount returns null until a value is set, unlike
	 * the flag getters in Friend.
	 */
	private Boolean isNewQzAccount;
	/**
	 * The getter returns the stored list itself, so changes made through it show up in this
	 * object.
	 */
	private List<MyBoundAccount> accountList;

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHostPage() {
		return hostPage;
	}

	public void setHostPage(String hostPage) {
		this.hostPage = hostPage;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getQzId() {
		return qzId;
	}

	public void setQzId(String qzId) {
		this.qzId = qzId;
	}

	public String getQzCheckToken() {
		return qzCheckToken;
	}

	public void setQzCheckToken(String qzCheckToken) {
		this.qzCheckToken = qzCheckToken;
	}

	public String getQzLineNumber() {
		return qzLineNumber;
	}

	public void setQzLineNumber(String qzLineNumber) {
		this.qzLineNumber = qzLineNumber;
	}

	public String getQzLineNumberPassWord() {
		return qzLineNumberPassWord;
	}

	public void setQzLineNumberPassWord(String qzLineNumberPassWord) {
		this.qzLineNumberPassWord = qzLineNumberPassWord;
	}

	public Boolean getIsNewQzAccount() {
		return isNewQzAccount;
	}

	public void setIsNewQzAccount(Boolean isNewQzAccount) {
		this.isNewQzAccount = isNewQzAccount;
	}

	public List<MyBoundAccount> getAccountList() {
		return accountList;
	}

	public void setAccountList(List<MyBoundAccount> accountList) {
		this.accountList = accountList;
	}

}
