/*
 * Builds a TencentUserDao over the application context when constructed; the class exposes no
 * other methods.
 */
package com.bellavia.uc.manager;

import android.content.Context;

import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.database.dao.TencentUserDao;

/**
 * 
 * 腾讯帐号管理器
 * 
 */
public class TencentUserMgr {

	Context context;

	TencentUserDao dao;

	public TencentUserMgr(UCManagerApp uCManagerApp) {

		this.context = uCManagerApp.getApplicationContext();

		dao = new TencentUserDao(context);
	}

}
