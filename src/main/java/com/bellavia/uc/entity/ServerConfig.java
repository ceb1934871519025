/*
 * Provides addresses and ports for the app, chat, CM and UCM servers. Each getter reads its value
 * from the default SharedPreferences, where save stores all eight. When nothing usable is saved,
 * it falls back to the static defaults, which initDefaultConfig can replace for the running
 * process. Saved values win over the defaults, so initDefaultConfig only matters for settings
 * never saved.
 */
package com.bellavia.uc.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class ServerConfig {
	/**
	 * These statics are the fallbacks for every getter; they live only in memory and start again
	 * from these initial values when the class is loaded in a new process.
	 */
	private static String WEIBO_CALL_BASE_URL = "www.app-server.example:80";// 服务器的地址 IP或域名 
	private static int WEIBO_CALL_BASE_PORT = 80;
	private static String UCM_BASE_URL = "www.app-server.example";// 服务器的地址 IP或域名
	private static int UCM_BASE_PORT = 801;
	private static String CHAT_SERVER_BASE_URL = "chat.app-server.example";
	private static int CHAT_SERVER_PORT = 5222;	
	private static String CM_ADDR = "cm.app-server.example";
	private static int CM_PORT = 6000;	
	/**
	 * Replaces all eight defaults at once without touching SharedPreferences, so saved values
	 * still take precedence.
	 */
	public static void initDefaultConfig(String appServer,int appServerPort,String chatServer,int chatServerPort,String cmServer,int cmPort,String ucmUrl,int ucmPort)
	{
		WEIBO_CALL_BASE_URL = appServer;// 服务器的地址 IP或域名 
		WEIBO_CALL_BASE_PORT = appServerPort;
		CHAT_SERVER_BASE_URL = chatServer;
		CHAT_SERVER_PORT = chatServerPort;	
		CM_ADDR = cmServer;
		CM_PORT = cmPort;	
		UCM_BASE_URL = ucmUrl;// 服务器的地址 IP或域名
		UCM_BASE_PORT = ucmPort;
	}
	/**
	 * Writes all eight settings under keys named after the static fields and uses commit, which
	 * writes synchronously before returning.
	 */
	public static void save(Context ctx,String appServer,int appServerPort,String chatServer,int chatServerPort,String cmServer,int cmPort,String ucmUrl,int ucmPort)
	{
 
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx); 
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("WEIBO_CALL_BASE_URL", appServer);
		editor.putInt("WEIBO_CALL_BASE_PORT", appServerPort);
		editor.putString("CHAT_SERVER_BASE_URL",chatServer);
		editor.putInt("CHAT_SERVER_PORT", chatServerPort);
		editor.putString("CM_ADDR", cmServer);
		editor.putInt("CM_PORT", cmPort);
		editor.putString("UCM_BASE_URL", ucmUrl);
		editor.putInt("UCM_BASE_PORT", ucmPort);
		editor.commit(); 
	}	
	public static String getAppServerAddrUrl(Context ctx)
	{
		String appServerAddr;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx); 
		// An empty saved string counts as unset: with nothing stored, getString returns "" and the
		// default field is used.
		appServerAddr = settings.getString("WEIBO_CALL_BASE_URL","");
		if(TextUtils.isEmpty(appServerAddr))
			appServerAddr = WEIBO_CALL_BASE_URL;
		return appServerAddr ;
	} 
	public static int getAppServerAddrPort(Context ctx)
	{
		int appServerPort ;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx); 
		// A saved port of 0 counts as unset, so this never returns 0. With nothing stored, getInt
		// returns 0 and the default applies, for example 80 for the app server unless
		// initDefaultConfig changed it.
		appServerPort = settings.getInt("WEIBO_CALL_BASE_PORT",0);
		if(appServerPort == 0)
			appServerPort = WEIBO_CALL_BASE_PORT;
		return appServerPort ;
	} 
	public static String getChatServerAddr(Context ctx)
	{
		String chatServerAddr ;
		// Each call reads the preferences again, so a value stored later by save is returned on
		// the next call.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx); 
		chatServerAddr = settings.getString("CHAT_SERVER_BASE_URL","");
		if(TextUtils.isEmpty(chatServerAddr))
			chatServerAddr = CHAT_SERVER_BASE_URL;
		return chatServerAddr ;
	} 	
	public static int getChatServerPort(Context ctx)
	{
		int chatServerAddrPort;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx); 
		chatServerAddrPort = settings.getInt("CHAT_SERVER_PORT",0);
		if(chatServerAddrPort == 0)
			chatServerAddrPort = CHAT_SERVER_PORT;
		return chatServerAddrPort ;
	} 	
	public static String getCallManagerAddr(Context ctx)
	{
		String callManagerAddr ;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx); 
		callManagerAddr = settings.getString("CM_ADDR","");
		if(TextUtils.isEmpty(callManagerAddr))
			callManagerAddr = CM_ADDR;
		return callManagerAddr ;
	} 	
	public static int getCallManagerPort(Context ctx)
	{
		int callManagerAddrPort;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx); 
		callManagerAddrPort = settings.getInt("CM_PORT",0);
		if(callManagerAddrPort == 0)
			callManagerAddrPort = CM_PORT;
		return callManagerAddrPort ;
	} 	
	
	public static String getUcmServerAddrUrl(Context ctx)
	{
		String ucmServerAddr;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx); 
		ucmServerAddr = settings.getString("UCM_BASE_URL","");
		if(TextUtils.isEmpty(ucmServerAddr))
			ucmServerAddr = UCM_BASE_URL;
		return ucmServerAddr ;
	} 
	public static int getUcmServerAddrPort(Context ctx)
	{
		int ucmServerAddrPort ;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx); 
		ucmServerAddrPort = settings.getInt("UCM_BASE_PORT",0);
		if(ucmServerAddrPort == 0)
			ucmServerAddrPort = UCM_BASE_PORT;
		return ucmServerAddrPort ;
	} 	
}
