package com.weibo.entity;

import java.io.Serializable;

/**
 * Result of one request. The string getters never return null, so callers can use equals or
 * isEmpty on them directly.
 */
public class RetMsg implements Serializable {
	private static final long serialVersionUID = 1392811496406859233L;
	public static final String SUCCESS="success";
	public static final String ERROR="error";
	public static final String FILE_NOT_EXIST="fileNotExist";
    private String msgType;
    private String msgContent;
    private String errorCode;
    
    //额外参数
    private String msgContent2;//就是为了传递内容的，没有什么特别含义
    private Object  object;//就是为了传递对象，没有什么特别含义

	/**
	 * @return the msgContent2
	 */	
	public String getMsgContent2() {
		// A null is replaced by "" in the field itself, so later reads return the same object.
		if (msgContent2==null) msgContent2="";
		return msgContent2;
	}
	/**
	 * @param msgContent2 the msgContent2 to set
	 */
	public void setMsgContent2(String msgContent2) {
		if (msgContent2 == null) {
			msgContent2 = "";
		}
		this.msgContent2 = msgContent2;
	}
	/**
	 * @return the object
	 */
	public Object getObject() {
		return object;
	}
	/**
	 * @param object the object to set
	 */
	public void setObject(Object object) {
		this.object = object;
	}
	/**
	 * @return the errorCode
	 */
	public String getErrorCode() {
		if(errorCode==null) errorCode="";
		return errorCode;
	}
	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(String errorCode) {
		if (errorCode == null) {
			errorCode = "";
		}		
		this.errorCode = errorCode;
	}

	/**
	 * @return the msgContent
	 */
	public String getMsgContent() {
		if(msgContent==null) msgContent="";
		return msgContent;
	}
	/**
	 * @param msgContent the msgContent to set
	 */
	public void setMsgContent(String msgContent) {
		if (msgContent == null) {
			msgContent = "";
		}
		
		this.msgContent = msgContent;
	}
	/**
	 * @return the msgType
	 */
	public String getMsgType() {
		// An unset type reads as "error", so comparing it with SUCCESS fails for an object nobody
		// filled in. The getter also stores that default.
		if (msgType==null) msgType="error";
		return msgType;
	}
	/**
	 * @param msgType the msgType to set
	 */
	public void setMsgType(String msgType) {
		if (msgType==null) msgType="error";
		
		this.msgType = msgType;
	}
    
    

}
