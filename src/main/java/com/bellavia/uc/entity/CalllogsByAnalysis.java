package com.bellavia.uc.entity;

import java.io.Serializable;

/**
 * A run of consecutive calls with the same number; a row of calllogs_by_analysis.
 */
public class CalllogsByAnalysis implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private long date;
	private int type;
	private int countCalls;
	private String qzId;
	private String lineNumber;
	private String name;
	private String profileImageUrl;
	private String chineseNameCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCountCalls() {
		return countCalls;
	}

	public void setCountCalls(int countCalls) {
		this.countCalls = countCalls;
	}

	public String getQzId() {
		return qzId;
	}

	public void setQzId(String qzId) {
		this.qzId = qzId;
	}

	public String getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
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

	public String getChineseNameCode() {
		return chineseNameCode;
	}

	public void setChineseNameCode(String chineseNameCode) {
		this.chineseNameCode = chineseNameCode;
	}
}
