package com.bellavia.uc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A talk session (uid = the peer's qzId or a system session id); a row of weibo_call_talk_session
 * with its messages, newest first.
 */
public class TalkSession implements Serializable, Comparable<TalkSession> {
	private static final long serialVersionUID = 1L;

	private String uid;
	private String labelName;
	private String labelImgUrl;
	private String type;
	private int unReadMsgCount;
	private String createTime;
	private String lastContent;
	private String lastTime;
	private List<TalkMessage> messageList;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getLabelImgUrl() {
		return labelImgUrl;
	}

	public void setLabelImgUrl(String labelImgUrl) {
		this.labelImgUrl = labelImgUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getUnReadMsgCount() {
		return unReadMsgCount;
	}

	public void setUnReadMsgCount(int unReadMsgCount) {
		this.unReadMsgCount = unReadMsgCount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public List<TalkMessage> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<TalkMessage> messageList) {
		this.messageList = messageList;
	}

	/** Same order as the session query: type ascending, then the latest session first. */
	public int compareTo(TalkSession another) {
		String ty1 = type == null ? "" : type;
		String ty2 = another.type == null ? "" : another.type;
		int c = ty1.compareTo(ty2);
		if (c != 0) {
			return c;
		}
		String t1 = lastTime == null ? "" : lastTime;
		String t2 = another.lastTime == null ? "" : another.lastTime;
		return t2.compareTo(t1);
	}
}
