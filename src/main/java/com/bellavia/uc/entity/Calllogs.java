package com.bellavia.uc.entity;

import java.io.Serializable;

/**
 * One call; a row of calllogs. type uses the CallLog.Calls codes (1 incoming, 2 outgoing, 3 missed).
 */
public class Calllogs implements Serializable {
	private static final long serialVersionUID = 1L;

	private String call_id;
	private String anaysisiD;
	private long date;
	private int duration;
	private String lineNumber;
	private String name;
	private String profileImageUrl;
	private String qzId;
	private int type;
	private String notes;

	public String getCall_id() {
		return call_id;
	}

	public void setCall_id(String call_id) {
		this.call_id = call_id;
	}

	public String getAnaysisiD() {
		return anaysisiD;
	}

	public void setAnaysisiD(String anaysisiD) {
		this.anaysisiD = anaysisiD;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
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

	public String getQzId() {
		return qzId;
	}

	public void setQzId(String qzId) {
		this.qzId = qzId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
