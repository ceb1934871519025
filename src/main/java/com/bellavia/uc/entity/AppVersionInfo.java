package com.bellavia.uc.entity;

import java.io.Serializable;

/**
 * Latest app version as the server reports it. description is a JSON array of strings.
 */
public class AppVersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String appUid;
	private String appName;
	private String updatePackUrl;
	private String installPackUrl;
	private String verStr;
	private Integer verInt;
	private String description;
	private String publishTime;

	public void setAppUid(String appUid) {
		this.appUid = appUid;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setUpdatePackUrl(String updatePackUrl) {
		this.updatePackUrl = updatePackUrl;
	}

	public String getInstallPackUrl() {
		return installPackUrl;
	}

	public void setInstallPackUrl(String installPackUrl) {
		this.installPackUrl = installPackUrl;
	}

	public String getVerStr() {
		return verStr;
	}

	public void setVerStr(String verStr) {
		this.verStr = verStr;
	}

	public Integer getVerInt() {
		return verInt;
	}

	public void setVerInt(Integer verInt) {
		this.verInt = verInt;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
}
