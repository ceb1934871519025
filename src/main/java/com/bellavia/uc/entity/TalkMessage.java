package com.bellavia.uc.entity;

import java.io.Serializable;

/**
 * A message of a talk session (type "0" system, "1" friend request, "2" chat); a row of
 * weibo_call_talk_message. The file fields after fileThumb and messageStatus are not stored.
 */
public class TalkMessage implements Serializable, Comparable<TalkMessage> {
	private static final long serialVersionUID = 1L;

	public static final Integer MESSAGE_SEND = 0;
	public static final Integer MESSAGE_RECEIVE = 1;

	public static final int STATUS_SUCCESS = 1;

	private String uid;
	private String sessionUid;
	private String content;
	private boolean isRead;
	private String time;
	private String type;
	private int msgDirect;
	private String friendAuthMsgId;
	private String friendAuthType;
	private String friendAuthQzId;
	private String friendAuthName;
	private String friendAuthReplyType;
	private String friendAuthDetailJsonStr;
	private String newRegisterWeiboType;
	private String newRegisterWeiboUid;
	private String fileMode;
	private String fileType;
	private String fileName;
	private String fileUrl;
	private String fileThumb;
	private String fileLqRes;
	private String fileUrlExpire;
	private String fileMd5;
	private String fileSize;
	private String fileLength;
	private int messageStatus;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSessionUid() {
		return sessionUid;
	}

	public void setSessionUid(String sessionUid) {
		this.sessionUid = sessionUid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getMsgDirect() {
		return msgDirect;
	}

	public void setMsgDirect(int msgDirect) {
		this.msgDirect = msgDirect;
	}

	public String getFriendAuthMsgId() {
		return friendAuthMsgId;
	}

	public void setFriendAuthMsgId(String friendAuthMsgId) {
		this.friendAuthMsgId = friendAuthMsgId;
	}

	public String getFriendAuthType() {
		return friendAuthType;
	}

	public void setFriendAuthType(String friendAuthType) {
		this.friendAuthType = friendAuthType;
	}

	public String getFriendAuthQzId() {
		return friendAuthQzId;
	}

	public void setFriendAuthQzId(String friendAuthQzId) {
		this.friendAuthQzId = friendAuthQzId;
	}

	public String getFriendAuthName() {
		return friendAuthName;
	}

	public void setFriendAuthName(String friendAuthName) {
		this.friendAuthName = friendAuthName;
	}

	public String getFriendAuthReplyType() {
		return friendAuthReplyType;
	}

	public void setFriendAuthReplyType(String friendAuthReplyType) {
		this.friendAuthReplyType = friendAuthReplyType;
	}

	public String getFriendAuthDetailJsonStr() {
		return friendAuthDetailJsonStr;
	}

	public void setFriendAuthDetailJsonStr(String friendAuthDetailJsonStr) {
		this.friendAuthDetailJsonStr = friendAuthDetailJsonStr;
	}

	public String getNewRegisterWeiboType() {
		return newRegisterWeiboType;
	}

	public void setNewRegisterWeiboType(String newRegisterWeiboType) {
		this.newRegisterWeiboType = newRegisterWeiboType;
	}

	public String getNewRegisterWeiboUid() {
		return newRegisterWeiboUid;
	}

	public void setNewRegisterWeiboUid(String newRegisterWeiboUid) {
		this.newRegisterWeiboUid = newRegisterWeiboUid;
	}

	public String getFileMode() {
		return fileMode;
	}

	public void setFileMode(String fileMode) {
		this.fileMode = fileMode;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileThumb() {
		return fileThumb;
	}

	public void setFileThumb(String fileThumb) {
		this.fileThumb = fileThumb;
	}

	public String getFileLqRes() {
		return fileLqRes;
	}

	public void setFileLqRes(String fileLqRes) {
		this.fileLqRes = fileLqRes;
	}

	public String getFileUrlExpire() {
		return fileUrlExpire;
	}

	public void setFileUrlExpire(String fileUrlExpire) {
		this.fileUrlExpire = fileUrlExpire;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getFileLength() {
		return fileLength;
	}

	public void setMessageStatus(int messageStatus) {
		this.messageStatus = messageStatus;
	}

	/** Oldest first; times are "yyyy-MM-dd HH:mm:ss" strings. */
	public int compareTo(TalkMessage another) {
		String t1 = time == null ? "" : time;
		String t2 = another.time == null ? "" : another.time;
		return t1.compareTo(t2);
	}
}
