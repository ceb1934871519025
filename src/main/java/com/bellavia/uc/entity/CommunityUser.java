package com.bellavia.uc.entity;

import java.io.Serializable;

/**
 * A user of a weibo community, cached by the community user DAOs. action "removed" deletes the row.
 */
public class CommunityUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String profileImageUrl;
	private String sex;
	private String location;
	private String detail;
	private String action;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
