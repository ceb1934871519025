/*
 * SIP service subclass that WeiboCallApp registers with the call manager.
 */
package com.bellavia.weibocall.service;

import com.bellavia.softphone.service.SipService;

public class WeiboCallSipService extends SipService {

}
