/*
 * Carries the outcome of an operation: a type, content strings, an error code and any result
 * object. Its string accessors never hand out null: getMsgType and setMsgType fall back to ERROR,
 * and the others fall back to "".
 */
package com.bellavia.uc.entity;

import java.io.Serializable;

public class RetMsg  implements Serializable{
	public static final String ERROR = "error";
	public static final String SUCCESS = "success";
	public static final String FILE_NOT_EXIST = "fileNotExist";

	private static final long serialVersionUID = 1392811496406859233L;
	private String msgType;
	private String msgContent;
	private String errorCode;
	private String msgContent2;
	/**
	 * Not defaulted, so getObject returns null until it is set; its type depends on the caller.
	 */
	private Object object;		
	public String getMsgContent2() {
		if(msgContent2 == null)	msgContent2 = "";
		return msgContent2;
	}
	public void setMsgContent2(String msgContent2) {
		msgContent2 = msgContent2 == null?"":msgContent2;
		this.msgContent2 = msgContent2;
	}
	public Object getObject() {
		return object;
	} 
	public void setObject(Object object) {
		this.object = object;
	} 
	public String getErrorCode() {
		if(errorCode == null) errorCode = "";
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		errorCode = errorCode == null ? "" : errorCode;
		this.errorCode = errorCode;
	}


	public String getMsgContent() {
		if(msgContent == null) msgContent = "";
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		msgContent = msgContent == null ? "" : msgContent;
		this.msgContent = msgContent;
	}


	public String getMsgType() {
		// A new RetMsg therefore reports "error" until SUCCESS or another type is set.
		if(msgType == null) msgType = ERROR;
		return msgType;
	}


	public void setMsgType(String msgType) {
		msgType = msgType == null ? ERROR : msgType;
		this.msgType = msgType;
	}
}
