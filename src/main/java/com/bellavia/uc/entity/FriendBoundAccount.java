package com.bellavia.uc.entity;

import java.io.Serializable;

/**
 * An account (address book, Sina...) bound to a friend; a row of weibo_call_friend_bound_account.
 */
public class FriendBoundAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uid;
	private String type;
	private String qzId;
	private String name;
	private String profileImageUrl;
	private String detail;
	private String sex;
	private String hostPage;
	private String location;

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

	public String getQzId() {
		return qzId;
	}

	public void setQzId(String qzId) {
		this.qzId = qzId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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
}
