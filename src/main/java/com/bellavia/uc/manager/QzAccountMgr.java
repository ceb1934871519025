/*
 * Keeps the signed-in user's account identity, bound third-party accounts, profile fields and app
 * settings, with each value cached in a field and mirrored into the default SharedPreferences.
 * Getters load a field from preferences on first use; setters update the field and commit at once
 * through one shared editor. Network work runs in AsyncTask subclasses: onPreExecute copies the
 * current id, check token and device id on the UI thread, doInBackground calls the HTTP manager,
 * and onPostExecute writes the returned MyQzInfo back and reports to the single
 * QzAccountMgrListener. Bind, unbind, login and sync results all pass through saveAccountInfo,
 * which merges the server's bound-account list into the fields and persists it.
 */
package com.bellavia.uc.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bellavia.softphone.constant.ConstantSoftphone;
import com.bellavia.softphone.service.SipService;
import com.bellavia.uc.R;
import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.constant.WeiBoCallConstants;
import com.bellavia.uc.entity.AppVersionInfo;
import com.bellavia.uc.entity.FriendBoundAccount;
import com.bellavia.uc.entity.MyBoundAccount;
import com.bellavia.uc.entity.MyQzInfo;
import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.entity.ServerConfig;
import com.bellavia.uc.entity.UCCAccount;
import com.bellavia.uc.listener.QzAccountMgrListener;
import com.bellavia.util.DateTimeUtil;
import com.bellavia.util.DeviceUuidFactory;
import com.bellavia.util.FileUtil;
import com.bellavia.util.StringConvertUtil;
import com.bellavia.util.UUIDGenerator;
import com.weibo.entity.User;
import com.weibo.entity.WeiboHttpMgr;
import com.weibo.net.Token;
import com.weibo.net.Weibo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QzAccountMgr {

	// 内存变量
	private String qzId;
	/**
	 * String fields hold the last loaded or set value; an empty or null string makes the matching
	 * getter read preferences again, so the field is only a cache of the stored value.
	 */
	private String qzCheckToken;
	private String deviceId;
	/**
	 * A null Boolean means the setting has not been read yet; its getter fills it from preferences
	 * with a per-key default, and saveAccountInfo sets some of them back to null so that
	 * reSetAllAccInfo removes their keys.
	 */
	private Boolean qzExitAliveService;
	private String qzRegisterPhoneNumber;
	private String qzRegisterDisplayName;
	private String qzLineNumber;
	private String qzLinePassword;
	private Boolean qzIfAllowBaseNetwork;// 是否允许使用基础网络
	private Boolean qzIsBaseDialTone;// 是否开启拨号盘提示音

	private Boolean qzShowNotificationsIcon;// 通知栏显示极致图标
	private Boolean qzStartupAutoRun;// 开机自动运行
	private Boolean qzIsPushFriendStatus;// 是否推送极致好友的状态
	private Boolean qzBaseGetMsgRing;// 基础网络有新消息时声音提示
	private Boolean qzBaseGetMsgVibrator;// 基础网络有新消息时震动提示

	/**
	 * These are reloaded only while null, so an empty string, once cached, stays as it is until a
	 * setter replaces it.
	 */
	private String qzMsgServerId;
	private String qzFriendTimestamp;
	private Integer qzSysMsgId;
	private String qzAppVersionAlertDate;
	private String qzResourceString;

	/**
	 * The value -1 marks "not yet loaded"; the getters replace it with the stored count, which
	 * defaults to 0, so -1 is never returned once a getter has run.
	 */
	private Integer qzNoCallNumber = -1;
	private Integer qzNoReadMnsNumber = -1;

	private String qzAddrUid;
	private String qzAddrName;
	private String qzAddrOauthToken;
	private String qzAddrOauthTokenSecret;
	private Boolean qzAddrIsAlwaysUpdate;
	private Boolean qzAddrIsDefaultAcc;
	private Boolean qzAddrIsNewAccount;
	
	private String qzSinaWeiboUid;
	private String qzSinaUserName;
	private String qzSinaAccessOauth2Token;
	/**
	 * Zero is both the default and the "reload" marker, so every read of an unset expiry goes back
	 * to preferences.
	 */
	private long qzSinaExpiresIn = 0;
	private Boolean qzSinaIsAlwaysUpdate;
	private Boolean qzSinaIsDefaultAcc;
	private Boolean qzSinaIsNewAccount;
	private String qzSinaProfileImageUrl;
	private String qzSinaLocation;
	private String qzSinaGender;
	private String qzSinaHostPageUrl;
	private String qzSinaDescription;
	private String qzUcmProfileImageUrl;
    private String qzUcmLocation;
    private String qzUcmHostPageUrl;
    private String qzUcmDescription;
    private String qzUcmSex;

	/**
	 * Built lazily by getUCCAccount from the stored qyname, account, password, userid and
	 * global_token keys, and replaced by setUCCAccount after a successful UCM login.
	 */
	private UCCAccount uccAccount;
	/**
	 * Tri-state cache of the stored "qzUCCLogin" int: -1 not loaded, 1 logged in, 0 otherwise.
	 */
	private int qzUCCLoginStatus = -1;

	UCManagerApp application;
	Context context;
	// global QzAccountMgrListener instance
	QzAccountMgrListener resultListener;
	/**
	 * One editor shared by every setter and task; each commit writes all puts and removes queued
	 * on it so far, including ones left uncommitted by other methods.
	 */
	SharedPreferences.Editor edit;

	/**
	 * Runs on the thread that creates the manager; the tasks it later starts require their
	 * onPostExecute to run on the main thread, where they read and write the same fields.
	 */
	public QzAccountMgr(UCManagerApp application) {
		context = application.getApplicationContext();
		this.application = application;
		application.setLogLevel();

		// The editor must exist before the next three calls, because getQzResourceString and
		// checkDeviceId may write through it and would fail on a null editor.
		edit = getDefaultSharedPreferences().edit();
		getQzResourceString();
		checkDeviceId();
		initQzInfo();
	}

	/**
	 * Every getter, setter and task in this class reads and writes this default file, not the
	 * per-user file below.
	 */
	public SharedPreferences getDefaultSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	// 返回一个用户专用的preferences，该preferences通过qzId生成
	public SharedPreferences getSharedPreferences() {
		// The file name is built from qzId at call time, so a caller before login and a caller
		// after login open different files.
		return application.getSharedPreferences(qzId + "_com.bellavia.ucc_preferences", Context.MODE_PRIVATE);
	}

	public void setResultListener(QzAccountMgrListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * Builds a read-only profile snapshot of the bound "sina" account from the cached fields,
	 * loading each from preferences if it is still empty.
	 */
	public FriendBoundAccount getMySinaAccInfo() {
		FriendBoundAccount fba = new FriendBoundAccount();
		fba.setType("sina");
		fba.setQzId(getQzId());
		fba.setName(getQzSinaUserName());
		fba.setProfileImageUrl(getQzSinaProfileImageUrl());
		fba.setDetail(getQzSinaDescription());
		String sex = getQzSinaGender();
		// Gender is stored as a code: "m" and "f" map to localized labels; anything else,
		// including the empty default or the "n" written by BoundSinaAccountTask when a lookup
		// fails, shows the unknown label.
		if(sex.equals("m")) {
			sex = context.getResources().getString(R.string.man);
		} else if(sex.equals("f")) {
			sex = context.getResources().getString(R.string.woman);
		} else {
			sex = context.getResources().getString(R.string.unknown);
		}
		fba.setSex(sex);
		fba.setHostPage(getQzSinaHostPageUrl());
		fba.setLocation(getQzSinaLocation());
		return fba;
	}

	/**
	 * Same profile snapshot as getMySinaAccInfo but for the "ucms" account, using the display name
	 * set through saveAccountInfo and the UCM fields written by LoginUCMTask.
	 */
	public FriendBoundAccount getMyUcmAccInfo() {
		FriendBoundAccount fba = new FriendBoundAccount();
		fba.setType("ucms");
		fba.setQzId(getQzId());
		fba.setName(getQzRegisterDisplayName());
		fba.setProfileImageUrl(getQzUcmProfileImageUrl());
		fba.setDetail(getQzUcmDescription());
		String sex = getQzUcmSex();
		if(sex.equals("m")) {
			sex = context.getResources().getString(R.string.man);
		} else if(sex.equals("f")) {
			sex = context.getResources().getString(R.string.woman);
		} else {
			sex = context.getResources().getString(R.string.unknown);
		}
		fba.setSex(sex);
		fba.setHostPage(getQzUcmHostPageUrl());
		fba.setLocation(getQzUcmLocation());
		return fba;
	}
	
	/**
	 * Starts a code request; params are the phone number and the country code, in that order, and
	 * the result arrives through returnGetCode.
	 */
	public void getCode(String loginAccount, String countryPhoneCode) {
		new GetCodeTask().execute(loginAccount, countryPhoneCode);
	}

	public void getClientLogOptionInfo(String phoneNumber) {
		// An empty number starts no request and leaves the current log levels in place.
		if (!TextUtils.isEmpty(phoneNumber)) {
			// The server is queried by the phone-derived uid, not by the raw number.
			new GetLogLevelTask().execute(StringConvertUtil.getPhoneUid(phoneNumber));
		}
	}

	public void reportBinLog(String path, String logNum) {
		// Both values are needed because the upload task builds the archive name from path,
		// "logs_" and logNum.
		if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(logNum)) {
			new ReportBinLogTask().execute(path, logNum);
		}
	}
	
	public void uploadUcmHeaderImg(File tempFile) {
		// A missing file starts no upload; on success the task deletes the file.
		if (tempFile.exists()) {
			new UploadUcmHeaderImgTask(tempFile).execute();
		}
	}

	public void reportMsgLog(String message){
	    // Empty messages are dropped without any network call.
	    if(!TextUtils.isEmpty(message)){
	        new ReportLogTask().execute(message);
	    }
	}
	
	public void verifyAndBind(String qzRegisterPhoneNumber, String authCode) {
		// The id and check token are read on the calling thread here, not in the task's
		// onPreExecute as the other tasks do.
		new VerifyAndBindTask().execute(getQzId(), getQzCheckToken(), qzRegisterPhoneNumber, authCode);
	}

	public void unbindAddrAccount() {
		// The addr uid is derived inside the task from the stored registration phone number, so
		// that number must still be set when this is called.
		new UnBoundAddrAccountTask().execute();
	}

	/**
	 * Clears identity and counters, resets preferences according to SORTWARE_TYPE, restores the
	 * user-agent string, regenerates the device id, wipes local data or restores setting defaults,
	 * then stops the main service and notifies the listener.
	 */
	public void logoutAccount() {
		setQzId("");
		setQzCheckToken("");
		setQzAddrUid("");
		setQzSinaWeiboUid("");
		setQzSysMsgId(0);
		setQzNoCallNumber(0);
		setQzNoReadMnsNumber(0);
		setLogEffectDate(0);
		setQzMsgServerId("");
		setQzFriendTimestamp("");
		setUCCLoginStatus(false);

		// Read before any clearing so the value can be written back below; without this the
		// user-agent string would not survive logout.
		String userAgentString = getDefaultSharedPreferences().getString("userAgentString", "");
		if (UCManagerApp.SORTWARE_TYPE.equals("weibocall")) {
			// For weibocall every key goes, including the values the setters above just wrote.
			edit.clear().commit();
		} else if (UCManagerApp.SORTWARE_TYPE.equals("ucc")) {
			// For ucc the arguments are evaluated before save runs its clear, so the server
			// addresses and ports are captured first and become the only keys left, together with
			// those written below.
			save(ServerConfig.getAppServerAddrUrl(application), ServerConfig.getAppServerAddrPort(application), 
					ServerConfig.getChatServerAddr(application), ServerConfig.getChatServerPort(application), 
					ServerConfig.getCallManagerAddr(application), ServerConfig.getCallManagerPort(application), 
					ServerConfig.getUcmServerAddrUrl(application), ServerConfig.getUcmServerAddrPort(application));
		}

		// Put on the shared editor after the clear, so this commit restores only the saved
		// user-agent string.
		edit.putString("userAgentString", userAgentString);
		edit.commit();
		// The device id keys were removed by the clear, so this either builds a new id (ucc) or
		// writes the DeviceUuidFactory value back (weibocall).
		checkDeviceId();

		if (UCManagerApp.SORTWARE_TYPE.equals("weibocall")) {
			// Weibocall drops all local friends, contacts, sessions and call logs, since the whole
			// account state was cleared.
			application.getFriendMgr().clearAllDbFriend();
			application.getContactMgr().clearAllDbContact();
			application.getMessageMgr().clearAllDbSession();
			application.getCalllogMgr().removeAll();
		} else if (UCManagerApp.SORTWARE_TYPE.equals("ucc")) {
			// Ucc keeps its databases but writes every setting back to the same defaults its
			// getters use, so the cleared file reads the same as a fresh install.
			setQzIsBaseDialTone(true);
			setQzIfAllowBaseNetwork(true);
			setQzIsPushFriendStatus(true);
			setQzShowNotificationsIcon(false);
			setQzStartupAutoRun(true);
			setQzExitAliveService(true);
			setQzBaseGetMsgRing(true);
			setQzBaseGetMsgVibrator(true);
		}

		// The listener is told only after the service stop has been requested.
		application.stopMainService();
		if (resultListener != null) {
			resultListener.returnLogoutAccount();
		}
	}
	
	public void synchroBoundAccounts() {
		new SynchroBoundAccounts().execute();
	}
	
	public void boundSinaAccount() {
		new BoundSinaAccountTask().execute();
	}
	
	public void unbindSinaAccount() {
		// Clean the Sina cookies
		CookieSyncManager.createInstance(application);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieManager.removeSessionCookie();
		
		new UnBoundSinaAccountTask().execute();
	}
	
	public void loginToUCM(String qycode, String account, String password) {
		new LoginUCMTask().execute(qycode, account, password);
	}
	
	public void checkAppVersion() {
		new CheckAppVersionTask().execute();
	}
	
	public void sendClientStartupInfo() {
		new SendClientStartupInfoTask().execute();
	}
	

	/**
	 * Touches each getter once so the cached fields hold stored values before any task snapshots
	 * them in onPreExecute; tasks such as SendClientStartupInfoTask read the fields directly and
	 * would otherwise send nulls.
	 */
	private void initQzInfo() {
		getQzId();
		getQzCheckToken();
		getQzRegisterPhoneNumber();
		getQzLineNumber();
		getQzLinePassword();

		getQzIsPushFriendStatus();
		getQzIsBaseDialTone();
		getQzShowNotificationsIcon();
		getQzStartupAutoRun();
		getQzExitAliveService();
		getQzIfAllowBaseNetwork();

		getQzSysMsgId();
		getQzAppVersionAlertDate();
		getQzMsgServerId();
		
		getQzAddrUid();
		getQzAddrName();
		getQzAddrOauthToken();
		getQzAddrOauthTokenSecret();
		getQzAddrIsAlwaysUpdate();
		getQzAddrIsDefaultAcc();
		getQzAddrIsNewAccount();
		
		getQzSinaWeiboUid();
		getQzSinaUserName();		
		getQzSinaAccessOauth2Token();
		getQzSinaExpiresIn();
		getQzSinaIsAlwaysUpdate();
		getQzSinaIsDefaultAcc();
		getQzSinaIsNewAccount();
		
		getQzSinaGender();
		getQzSinaLocation();
		getQzSinaDescription();
		getQzSinaHostPageUrl();
		getQzSinaProfileImageUrl();
		
		getUCCLoginStatus();
		
		getUCCAccount();
	}
	
	/**
	 * Merges the server's bound-account list into the cached fields and returns true when the addr
	 * uid, or any Sina uid, name or token, differs from what was cached. A null or empty list
	 * changes nothing and returns false, so cached Sina data survives an empty reply. Example:
	 * cached Sina uid "123" and a list holding only an "addr" entry with the cached uid gives
	 * true, because the Sina fields are then cleared.
	 */
	private Boolean saveAccountInfo(List<MyBoundAccount> boundAccList) {
		Boolean isAccChanged = false;
		if (boundAccList != null && boundAccList.size() > 0) {
			Boolean isHaveSinaAcc = false;
			for (MyBoundAccount boundAcc : boundAccList) {
				String accUid = boundAcc.getUid();
				String accName = boundAcc.getName();
				String accToken = boundAcc.getToken();
				long accExpireIn = boundAcc.getExpiresIn();
				Boolean accIsAlwaysUpdate = boundAcc.getIsAlwaysUpdate();
				Boolean accIsDefaultAcc = boundAcc.getIsDefaultAcc();
				Boolean accIsNewAccount = boundAcc.getIsNewAccount();
				// Only the addr uid is compared; a changed name or token alone does not count as a
				// change.
				if (boundAcc.getType().equals("addr")) {
					if (!qzAddrUid.equals(accUid)) {
						isAccChanged = true;
					}
					qzAddrUid = accUid;
					qzAddrName = accName;
					qzAddrOauthToken = accToken;
					// The addr entry carries no secret, so the stored secret is always reset to
					// empty.
					qzAddrOauthTokenSecret = "";
					qzAddrIsAlwaysUpdate = accIsAlwaysUpdate;
					qzAddrIsDefaultAcc = accIsDefaultAcc;
					qzAddrIsNewAccount = accIsNewAccount;
					//under account, there is no register_phone_number, we put name to register_phone_number
					if(TextUtils.isEmpty(qzRegisterPhoneNumber)) {
						qzRegisterPhoneNumber = accName;
					}
				} else if (boundAcc.getType().equals("sina")) {
					// Marks that the list still holds a Sina binding, so the clearing block after
					// the loop is skipped.
					isHaveSinaAcc = true;
					if (!qzSinaWeiboUid.equals(accUid) 
							|| !qzSinaUserName.equals(accName) 
							|| !qzSinaAccessOauth2Token.equals(accToken)) {
						isAccChanged = true;
					}
					qzSinaWeiboUid = accUid;
					qzSinaUserName = accName;
					qzSinaAccessOauth2Token = accToken;
					qzSinaExpiresIn = accExpireIn;
					qzSinaIsAlwaysUpdate = accIsAlwaysUpdate;
					qzSinaIsDefaultAcc = accIsDefaultAcc;
					qzSinaIsNewAccount = accIsNewAccount;					
					// An empty gender is taken to mean the Sina profile was never fetched, so a
					// refresh is requested from SinaUserMgr.
					if(TextUtils.isEmpty(qzSinaGender)) {
						SinaUserMgr sinaUserMgr = application.getSinaUserMgr();
						sinaUserMgr.refreshSinaAccInfo();
					}
				} else if (boundAcc.getType().equals("tenc")) {

				} else if (boundAcc.getType().equals("ucms")) {
					qzRegisterDisplayName = accName;
					// Committed at once through its setter, unlike the other fields, which wait
					// for reSetAllAccInfo.
					setQzRegisterDisplayName(qzRegisterDisplayName);
				}
			}

			// With no Sina entry in a non-empty list, the binding is treated as removed; the flags
			// become null so reSetAllAccInfo deletes their keys and the getters fall back to their
			// defaults.
			if (!isHaveSinaAcc) {
				if (!TextUtils.isEmpty(qzSinaWeiboUid)) {
					isAccChanged = true;
				}
				qzSinaWeiboUid = "";
				qzSinaUserName = "";
				qzSinaAccessOauth2Token = "";
				qzSinaExpiresIn = 0;
				qzSinaIsAlwaysUpdate = null;
				qzSinaIsDefaultAcc = null;
				qzSinaIsNewAccount = null;
			}
			
			// Persists the merged values in one commit; the profile fields (gender, location,
			// image and so on) are not written here.
			reSetAllAccInfo();
		}
		
		return isAccChanged;
	}
	
	/**
	 * Only queues the puts; they reach disk with the next commit on the shared editor, which in
	 * LoginUCMTask is setUCCLoginStatus. The empty fourth constructor value is not stored.
	 */
	private void saveUCCAccountInfo(UCCAccount uccAccount) {
		edit.putString("qyname", uccAccount.qyname);
		edit.putString("account", uccAccount.account);
		edit.putString("password", uccAccount.password);
		edit.putString("userid", uccAccount.userid);
		edit.putString("global_token", uccAccount.global_token);		
	}
	
	/**
	 * Writes the registration phone, addr and Sina account fields from memory in one commit; a
	 * null Boolean removes its key instead of storing false.
	 */
	private void reSetAllAccInfo() {		
		edit.putString("qzRegisterPhoneNumber", qzRegisterPhoneNumber);

		edit.putString("qzAddrUid", qzAddrUid);
		edit.putString("qzAddrName", qzAddrName);
		edit.putString("qzAddrOauthToken", qzAddrOauthToken);
		edit.putString("qzAddrOauthTokenSecret", qzAddrOauthTokenSecret);
		// Removing rather than storing keeps the distinction between "unset" and false, so
		// getQzAddrIsAlwaysUpdate then reads its default of true.
		if (qzAddrIsAlwaysUpdate == null) {
			edit.remove("qzAddrIsAlwaysUpdate");
		} else {
			edit.putBoolean("qzAddrIsAlwaysUpdate", qzAddrIsAlwaysUpdate);
		}
		if (qzAddrIsDefaultAcc == null) {
			edit.remove("qzAddrIsDefaultAcc");
		} else {
			edit.putBoolean("qzAddrIsDefaultAcc", qzAddrIsDefaultAcc);
		}
		if (qzAddrIsNewAccount == null) {
			edit.remove("qzAddrIsNewAccount");
		} else {
			edit.putBoolean("qzAddrIsNewAccount", qzAddrIsNewAccount);
		}

		edit.putString("qzSinaWeiboUid", qzSinaWeiboUid);
		edit.putString("qzSinaUserName", qzSinaUserName);	
		edit.putLong("qzSinaExpiresIn", qzSinaExpiresIn);
		edit.putString("qzSinaAccessOauth2Token", qzSinaAccessOauth2Token);
		if (qzSinaIsAlwaysUpdate == null) {
			edit.remove("qzSinaIsAlwaysUpdate");
		} else {
			edit.putBoolean("qzSinaIsAlwaysUpdate", qzSinaIsAlwaysUpdate);
		}
		if (qzSinaIsDefaultAcc == null) {
			edit.remove("qzSinaIsDefaultAcc");
		} else {
			edit.putBoolean("qzSinaIsDefaultAcc", qzSinaIsDefaultAcc);
		}
		if (qzSinaIsNewAccount == null) {
			edit.remove("qzSinaIsNewAccount");
		} else {
			edit.putBoolean("qzSinaIsNewAccount", qzSinaIsNewAccount);
		}
		
		edit.commit();
	}

	/**
	 * Replaces the whole preferences file with the eight server address and port values.
	 */
	private void save(String Myserver, int Myport, String MyChatServer, int MyChatPort, String MyCmAddr, int MyCmPort
			, String MyUcmServer, int MyUcmPort) {
		// The clear is committed on its own before the puts, so the puts below are the only keys
		// the file holds afterwards.
		edit.clear().commit();
		edit.putString("WEIBO_CALL_BASE_URL", Myserver);
		edit.putInt("WEIBO_CALL_BASE_PORT", Myport);

		edit.putString("CHAT_SERVER_BASE_URL", MyChatServer);
		edit.putInt("CHAT_SERVER_PORT", MyChatPort);

		edit.putString("CM_ADDR", MyCmAddr);
		edit.putInt("CM_PORT", MyCmPort);
		
		edit.putString("UCM_BASE_URL", MyUcmServer);
		edit.putInt("UCM_BASE_PORT", MyUcmPort);
		
		edit.commit();
	}
	
	/**
	 * Getter pattern used throughout: return the cached field, reloading it from preferences when
	 * it is empty; since the default is also empty, an unset key costs a preferences read on every
	 * call.
	 */
	public String getQzId() {
		if (TextUtils.isEmpty(qzId)) {
			qzId = getDefaultSharedPreferences().getString("qzId", "");
		}
		return qzId;
	}

	/**
	 * Setter pattern used throughout: update the cache, then put and commit synchronously, which
	 * also flushes anything else queued on the shared editor.
	 */
	public void setQzId(String qzId) {
		this.qzId = qzId;
		edit.putString("qzId", qzId);
		edit.commit();
	}

	public String getQzCheckToken() {
		if (TextUtils.isEmpty(qzCheckToken)) {
			qzCheckToken = getDefaultSharedPreferences().getString("qzCheckToken", "");
		}
		return qzCheckToken;
	}

	public void setQzCheckToken(String qzCheckToken) {
		this.qzCheckToken = qzCheckToken;
		edit.putString("qzCheckToken", qzCheckToken);
		edit.commit();
	}

	public String getQzRegisterPhoneNumber() {
		if (TextUtils.isEmpty(qzRegisterPhoneNumber)) {
			qzRegisterPhoneNumber = getDefaultSharedPreferences().getString("qzRegisterPhoneNumber", "");
		}
		return qzRegisterPhoneNumber;
	}
	
	public String getQzRegisterDisplayName() {
		if (TextUtils.isEmpty(qzRegisterDisplayName)) {
			qzRegisterDisplayName = getDefaultSharedPreferences().getString("qzRegisterDisplayName", "");
		}
		return qzRegisterDisplayName;
	}

	public void setQzRegisterPhoneNumber(String qzRegisterPhoneNumber) {
		this.qzRegisterPhoneNumber = qzRegisterPhoneNumber;
		edit.putString("qzRegisterPhoneNumber", qzRegisterPhoneNumber);
		edit.commit();
	}
	
	public void setQzRegisterDisplayName(String qzRegisterDisplayName) {
		this.qzRegisterDisplayName = qzRegisterDisplayName;
		edit.putString("qzRegisterDisplayName", qzRegisterDisplayName);
		edit.commit();
	}

	public String getQzLineNumber() {
		if (TextUtils.isEmpty(qzLineNumber)) {
			qzLineNumber = getDefaultSharedPreferences().getString("qzLineNumber", "");
		}
		return qzLineNumber;
	}

	public void setQzLineNumber(String qzLineNumber) {
		this.qzLineNumber = qzLineNumber;
		edit.putString("qzLineNumber", qzLineNumber);
		edit.commit();
	}

	public String getQzLinePassword() {
		if (TextUtils.isEmpty(qzLinePassword)) {
			qzLinePassword = getDefaultSharedPreferences().getString("qzLinePassword", "");
		}
		return qzLinePassword;
	}

	public void setQzLinePassword(String qzLinePassword) {
		this.qzLinePassword = qzLinePassword;
		edit.putString("qzLinePassword", qzLinePassword);
		edit.commit();
	}

	/**
	 * Chooses how the device id is built by SORTWARE_TYPE; for any other type deviceId is left
	 * unchanged.
	 */
	private void checkDeviceId() {
		// 获取设备唯一标识码
		if (UCManagerApp.SORTWARE_TYPE.equals("weibocall")) {
			setDeviceIdForWeiboCall();
		} else if (UCManagerApp.SORTWARE_TYPE.equals("ucc")) {
			setDeviceIdForUCC();
		}
	}

	/**
	 * Rebuilds the id on demand when the field is empty, for example if the SORTWARE_TYPE check
	 * found no match earlier.
	 */
	public String getDeviceId() {
		if (TextUtils.isEmpty(deviceId)) {
			checkDeviceId();
		}
		return deviceId;
	}

	/**
	 * Reuses the stored id only while both "identityHashCode" and "deviceId" are present;
	 * otherwise it builds a new one, persists both keys and logs the result.
	 */
	private void setDeviceIdForUCC() {
		// The identity hash of this manager object differs between instances, so a rebuilt id
		// differs from the previous one even on the same device.
		int tempDeviceIdHashCode = System.identityHashCode(this);
		String tempDeviceIdHashCodeStr = getDefaultSharedPreferences().getString("identityHashCode", "");
		deviceId = getDefaultSharedPreferences().getString("deviceId", "");

		if (TextUtils.isEmpty(tempDeviceIdHashCodeStr) || TextUtils.isEmpty(deviceId)) {
			tempDeviceIdHashCodeStr = Integer.toHexString(tempDeviceIdHashCode);
			// Example: an identity hash of 0x1a2b3c gives "1a2b3c" followed by the device UUID
			// string, and the MD5 of that whole string becomes the id.
			deviceId = tempDeviceIdHashCodeStr + new DeviceUuidFactory(context).getDeviceUuid().toString();
			deviceId = StringConvertUtil.MD5(deviceId);

			edit.putString("identityHashCode", tempDeviceIdHashCodeStr);
			edit.putString("deviceId", deviceId);
			edit.commit();
		}
		FileUtil.addLog("Application-UCC-deviceId=" + deviceId, "DEBUG", Application.class,
				"Application", null);
	}

	/**
	 * Uses the stored id when present, otherwise the DeviceUuidFactory UUID as a string, without
	 * hashing.
	 */
	private void setDeviceIdForWeiboCall() {
		deviceId = getDefaultSharedPreferences().getString("deviceId", "");
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = new DeviceUuidFactory(context).getDeviceUuid().toString();
		}
		// Written back on every call, so after logout clears the file the same id is restored.
		edit.putString("deviceId", deviceId).commit();
		FileUtil.addLog("Application-WeiboCall-deviceId=" + deviceId, "DEBUG", Application.class,
				"Application", null);
	}

	public String getQzAddrUid() {
		if(TextUtils.isEmpty(qzAddrUid)) {
			qzAddrUid = getDefaultSharedPreferences().getString("qzAddrUid", "");
		}
		return qzAddrUid;
	}

	public void setQzAddrUid(String qzAddrUid) {
		this.qzAddrUid = qzAddrUid;
		edit.putString("qzAddrUid", qzAddrUid);
		edit.commit();
	}

	public String getQzAddrName() {
		if(TextUtils.isEmpty(qzAddrName)) {
			qzAddrName = getDefaultSharedPreferences().getString("qzAddrName", "");
		}
		return qzAddrName;
	}

	public void setQzAddrName(String qzAddrName) {
		this.qzAddrName = qzAddrName;
		edit.putString("qzAddrName", qzAddrName);
		edit.commit();
	}

	public String getQzAddrOauthToken() {
		if(TextUtils.isEmpty(qzAddrOauthToken)) {
			qzAddrOauthToken = getDefaultSharedPreferences().getString("qzAddrOauthToken", "");
		}
		return qzAddrOauthToken;
	}
	
	public void setQzAddrOauthToken(String qzAddrOauthToken) {
		this.qzAddrOauthToken = qzAddrOauthToken;
		edit.putString("qzAddrOauthToken", qzAddrOauthToken);
		edit.commit();
	}

	public String getQzAddrOauthTokenSecret() {
		if(TextUtils.isEmpty(qzAddrOauthTokenSecret)) {
			qzAddrOauthTokenSecret = getDefaultSharedPreferences().getString("qzAddrOauthTokenSecret", "");
		}
		return qzAddrOauthTokenSecret;
	}

	public void setQzAddrOauthTokenSecret(String qzAddrOauthTokenSecret) {
		this.qzAddrOauthTokenSecret = qzAddrOauthTokenSecret;
		edit.putString("qzAddrOauthTokenSecret", qzAddrOauthTokenSecret);
		edit.commit();
	}

	/**
	 * Missing addr flags read as true; the value is cached after the first read, so later reads do
	 * not see outside changes to the file.
	 */
	public Boolean getQzAddrIsAlwaysUpdate() {
		if(qzAddrIsAlwaysUpdate == null) {
			qzAddrIsAlwaysUpdate = getDefaultSharedPreferences().getBoolean("qzAddrIsAlwaysUpdate", true);
		}
		return qzAddrIsAlwaysUpdate;
	}

	public void setQzAddrIsAlwaysUpdate(Boolean qzAddrIsAlwaysUpdate) {
		this.qzAddrIsAlwaysUpdate = qzAddrIsAlwaysUpdate;
		edit.putBoolean("qzAddrIsAlwaysUpdate", qzAddrIsAlwaysUpdate);
		edit.commit();
	}

	public Boolean getQzAddrIsDefaultAcc() {
		if(qzAddrIsDefaultAcc == null) {
			qzAddrIsDefaultAcc = getDefaultSharedPreferences().getBoolean("qzAddrIsDefaultAcc", true);
		}
		return qzAddrIsDefaultAcc;
	}

	public void setQzAddrIsDefaultAcc(Boolean qzAddrIsDefaultAcc) {
		this.qzAddrIsDefaultAcc = qzAddrIsDefaultAcc;
		edit.putBoolean("qzAddrIsDefaultAcc", qzAddrIsDefaultAcc);
		edit.commit();
	}

	public Boolean getQzAddrIsNewAccount() {
		if(qzAddrIsNewAccount == null) {
			qzAddrIsNewAccount = getDefaultSharedPreferences().getBoolean("qzAddrIsNewAccount", true);
		}
		return qzAddrIsNewAccount;
	}

	public void setQzAddrIsNewAccount(Boolean qzAddrIsNewAccount) {
		this.qzAddrIsNewAccount = qzAddrIsNewAccount;
		edit.putBoolean("qzAddrIsNewAccount", qzAddrIsNewAccount);
		edit.commit();
	}

	public Boolean getQzSinaIsAlwaysUpdate() {
		if(qzSinaIsAlwaysUpdate == null) {
			qzSinaIsAlwaysUpdate = getDefaultSharedPreferences().getBoolean("qzSinaIsAlwaysUpdate", true);
		}
		return qzSinaIsAlwaysUpdate;
	}

	public void setQzSinaIsAlwaysUpdate(Boolean qzSinaIsAlwaysUpdate) {
		this.qzSinaIsAlwaysUpdate = qzSinaIsAlwaysUpdate;
		edit.putBoolean("qzSinaIsAlwaysUpdate", qzSinaIsAlwaysUpdate);
		edit.commit();
	}

	/**
	 * Unlike the other account flags, a missing Sina default-account flag reads as false.
	 */
	public Boolean getQzSinaIsDefaultAcc() {
		if(qzSinaIsDefaultAcc == null) {
			qzSinaIsDefaultAcc = getDefaultSharedPreferences().getBoolean("qzSinaIsDefaultAcc", false);
		}
		return qzSinaIsDefaultAcc;
	}

	public void setQzSinaIsDefaultAcc(Boolean qzSinaIsDefaultAcc) {
		this.qzSinaIsDefaultAcc = qzSinaIsDefaultAcc;
		edit.putBoolean("qzSinaIsDefaultAcc", qzSinaIsDefaultAcc);
		edit.commit();
	}

	public Boolean getQzSinaIsNewAccount() {
		if(qzSinaIsNewAccount == null) {
			qzSinaIsNewAccount = getDefaultSharedPreferences().getBoolean("qzSinaIsNewAccount", true);
		}
		return qzSinaIsNewAccount;
	}

	public void setQzSinaIsNewAccount(Boolean qzSinaIsNewAccount) {
		this.qzSinaIsNewAccount = qzSinaIsNewAccount;
		edit.putBoolean("qzSinaIsNewAccount", qzSinaIsNewAccount);
		edit.commit();
	}

	public String getQzSinaWeiboUid() {
		if(TextUtils.isEmpty(qzSinaWeiboUid)) {
			qzSinaWeiboUid = getDefaultSharedPreferences().getString("qzSinaWeiboUid", "");
		}
		return qzSinaWeiboUid;
	}

	public void setQzSinaWeiboUid(String qzSinaWeiboUid) {
		this.qzSinaWeiboUid = qzSinaWeiboUid;
		edit.putString("qzSinaWeiboUid", qzSinaWeiboUid);
		edit.commit();
	}

	public String getQzSinaUserName() {
		if(TextUtils.isEmpty(qzSinaUserName)) {
			qzSinaUserName = getDefaultSharedPreferences().getString("qzSinaUserName", "");
		}
		return qzSinaUserName;
	}

	public void setQzSinaUserName(String qzSinaUserName) {
		this.qzSinaUserName = qzSinaUserName;
		edit.putString("qzSinaUserName", qzSinaUserName);
		edit.commit();
	}

	public String getQzSinaAccessOauth2Token() {
		if(TextUtils.isEmpty(qzSinaAccessOauth2Token)) {
			qzSinaAccessOauth2Token = getDefaultSharedPreferences().getString("qzSinaAccessOauth2Token", "");
		}
		return qzSinaAccessOauth2Token;
	}

	/**
	 * Detects tokens left under the old OAuth 1 keys. If either key is non-empty it returns true
	 * and deletes both keys in the same call, so a second call returns false; callers get one
	 * chance to react.
	 */
	public boolean isQzSinaAccessOauth1() {
		boolean isQzSinaAccessOauth1 = false;
		String qzSinaAccessOauthToken = getDefaultSharedPreferences().getString("qzSinaAccessOauthToken", "");
		String qzSinaAccessOauthTokenSecret = getDefaultSharedPreferences().getString("qzSinaAccessOauthTokenSecret", "");
		if(!TextUtils.isEmpty(qzSinaAccessOauthTokenSecret) 
				|| !TextUtils.isEmpty(qzSinaAccessOauthToken)) {
			isQzSinaAccessOauth1 = true;
		}
		
		if(isQzSinaAccessOauth1) {
			edit.remove("qzSinaAccessOauthToken");
			edit.remove("qzSinaAccessOauthTokenSecret");
			edit.commit();
		}
		
		return isQzSinaAccessOauth1;
	}
	
	public void setQzSinaAccessOauth2Token(String qzSinaAccessOauth2Token) {
		this.qzSinaAccessOauth2Token = qzSinaAccessOauth2Token;
		edit.putString("qzSinaAccessOauth2Token", qzSinaAccessOauth2Token);
		edit.commit();
	}
	
	/**
	 * An expiry of 0 is indistinguishable from "not loaded", so an unbound account reads
	 * preferences on every call.
	 */
	public long getQzSinaExpiresIn() {
		if(qzSinaExpiresIn == 0) {
			qzSinaExpiresIn = getDefaultSharedPreferences().getLong("qzSinaExpiresIn", 0);
		}
		return qzSinaExpiresIn;
	}
	
	public void setQzSinaExpiresIn(long qzSinaExpiresIn) {
		this.qzSinaExpiresIn = qzSinaExpiresIn;
		edit.putLong("qzSinaExpiresIn", qzSinaExpiresIn);
		edit.commit();
	}
	
	public String getQzUcmProfileImageUrl() {
		if(TextUtils.isEmpty(qzUcmProfileImageUrl)) {
			qzUcmProfileImageUrl = getDefaultSharedPreferences().getString(
					"qzUcmProfileImageUrl", "");
		}
		return qzUcmProfileImageUrl;
	}

	public void setQzUcmProfileImageUrl(String qzUcmProfileImageUrl) {
		this.qzUcmProfileImageUrl = qzUcmProfileImageUrl;
		edit.putString("qzUcmProfileImageUrl", qzUcmProfileImageUrl);
		edit.commit();
	}
	
	public String getQzUcmLocation() {
		if(TextUtils.isEmpty(qzUcmLocation)) {
			qzUcmLocation = getDefaultSharedPreferences().getString(
					"qzUcmLocation", "");
		}
		return qzUcmLocation;
	}

	public void setQzUcmLocation(String qzUcmLocation) {
		this.qzUcmLocation = qzUcmLocation;
		edit.putString("qzUcmLocation", qzUcmLocation);
		edit.commit();
	}

	public String getQzUcmHostPageUrl() {
		if(TextUtils.isEmpty(qzUcmHostPageUrl)) {
			qzUcmHostPageUrl = getDefaultSharedPreferences().getString(
					"qzUcmHostPageUrl", "");
		}
		return qzUcmHostPageUrl;
	}

	public void setQzUcmHostPageUrl(String qzUcmHostPageUrl) {
		this.qzUcmHostPageUrl = qzUcmHostPageUrl;
		edit.putString("qzUcmHostPageUrl", qzUcmHostPageUrl);
		edit.commit();
	}

	public String getQzUcmDescription() {
		if(TextUtils.isEmpty(qzUcmDescription)) {
			qzUcmDescription = getDefaultSharedPreferences().getString(
					"qzUcmDescription", "");
		}
		return qzUcmDescription;
	}

	public void setQzUcmDescription(String qzUcmDescription) {
		this.qzUcmDescription = qzUcmDescription;
		edit.putString("qzUcmDescription", qzUcmDescription);
		edit.commit();
	}
	
	public String getQzUcmSex() {
		if(TextUtils.isEmpty(qzUcmSex)) {
			qzUcmSex = getDefaultSharedPreferences().getString(
					"qzUcmSex", "");
		}
		return qzUcmSex;
	}

	public void setQzUcmSex(String qzUcmSex) {
		this.qzUcmSex = qzUcmSex;
		edit.putString("qzUcmSex", qzUcmSex);
		edit.commit();
	}

	public String getQzSinaProfileImageUrl() {
		if(TextUtils.isEmpty(qzSinaProfileImageUrl)) {
			qzSinaProfileImageUrl = getDefaultSharedPreferences().getString(
					"qzSinaProfileImageUrl", "");
		}
		return qzSinaProfileImageUrl;
	}

	public void setQzSinaProfileImageUrl(String qzSinaProfileImageUrl) {
		this.qzSinaProfileImageUrl = qzSinaProfileImageUrl;
		edit.putString("qzSinaProfileImageUrl", qzSinaProfileImageUrl);
		edit.commit();
	}
	
	public String getQzSinaLocation() {
		if(TextUtils.isEmpty(qzSinaLocation)) {
			qzSinaLocation = getDefaultSharedPreferences().getString("qzSinaLocation", "");
		}
		return qzSinaLocation;
	}

	public void setQzSinaLocation(String qzSinaLocation) {
		this.qzSinaLocation = qzSinaLocation;
		edit.putString("qzSinaLocation", qzSinaLocation);
		edit.commit();
	}

	public String getQzSinaGender() {
		if(TextUtils.isEmpty(qzSinaGender)) {
			qzSinaGender = getDefaultSharedPreferences().getString(
					"qzSinaGender",
					"");
		}
		return qzSinaGender;
	}

	public void setQzSinaGender(String qzSinaGender) {
		this.qzSinaGender = qzSinaGender;
		edit.putString("qzSinaGender", qzSinaGender);
		edit.commit();
	}

	public String getQzSinaHostPageUrl() {
		if(TextUtils.isEmpty(qzSinaHostPageUrl)) {
			qzSinaHostPageUrl = getDefaultSharedPreferences().getString(
					"qzSinaHostPageUrl",
					"");
		}
		return qzSinaHostPageUrl;
	}

	public void setQzSinaHostPageUrl(String qzSinaHostPageUrl) {
		this.qzSinaHostPageUrl = qzSinaHostPageUrl;
		edit.putString("qzSinaHostPageUrl", qzSinaHostPageUrl);
		edit.commit();
	}

	public String getQzSinaDescription() {
		if(TextUtils.isEmpty(qzSinaDescription)) {
			qzSinaDescription = getDefaultSharedPreferences().getString(
					"qzSinaDescription",
					"");
		}
		return qzSinaDescription;
	}

	public void setQzSinaDescription(String qzSinaDescription) {
		this.qzSinaDescription = qzSinaDescription;
		edit.putString("qzSinaDescription", qzSinaDescription);
		edit.commit();
	}
	
	/**
	 * Builds a resource name once and keeps it: the cached field first, then the stored key, then
	 * a new random port suffix. Weibocall uses bounds 1000 and 5000, ucc 5001 and 9999; port 4321
	 * gives "mobile.android.weibocall.4321". Another SORTWARE_TYPE keeps -1 and yields
	 * "mobile.android.weibocall.-1".
	 */
	public String getQzResourceString() {
		if(TextUtils.isEmpty(qzResourceString)) {
			qzResourceString = getDefaultSharedPreferences().getString("qzResourceString", "");
			if(TextUtils.isEmpty(qzResourceString)) {
				int port = -1;
				if(UCManagerApp.SORTWARE_TYPE.equals("weibocall")) {
					port = UUIDGenerator.getRandom(1000, 5000);
				} else if(UCManagerApp.SORTWARE_TYPE.equals("ucc")) {
					port = UUIDGenerator.getRandom(5001, 9999);
				}
				FileUtil.addLog("Application-port=" + port, "DEBUG", QzAccountMgr.class,
						"Application", null);
				// Both app types share this prefix; only the port range tells them apart.
				qzResourceString = "mobile.android.weibocall." + port;
				
				edit.putString("qzResourceString", qzResourceString);
				edit.commit();
			}
		}
		return qzResourceString;
	}

	public void setQzResourceString(String qzResourceString) {
		this.qzResourceString = qzResourceString;
		edit.putString("qzResourceString", qzResourceString);
		edit.commit();
	}

	public Boolean getQzIsPushFriendStatus() {
		if(qzIsPushFriendStatus == null) {
			qzIsPushFriendStatus = getDefaultSharedPreferences().getBoolean(
					"qzIsPushFriendStatus", true);
		}
		return qzIsPushFriendStatus;
	}

	public void setQzIsPushFriendStatus(Boolean qzIsPushFriendStatus) {
		this.qzIsPushFriendStatus = qzIsPushFriendStatus;
		edit.putBoolean("qzIsPushFriendStatus", qzIsPushFriendStatus);
		edit.commit();
	}

	public Boolean getQzIsBaseDialTone() {
		if(qzIsBaseDialTone == null) {
			qzIsBaseDialTone = getDefaultSharedPreferences().getBoolean("qzIsBaseDialTone", true);
		}
		return qzIsBaseDialTone;
	}

	public void setQzIsBaseDialTone(Boolean qzIsBaseDialTone) {
		this.qzIsBaseDialTone = qzIsBaseDialTone;
		edit.putBoolean("qzIsBaseDialTone", qzIsBaseDialTone);
		edit.commit();
	}

	public Boolean getQzShowNotificationsIcon() {
		if(qzShowNotificationsIcon == null) {
			qzShowNotificationsIcon = getDefaultSharedPreferences().getBoolean(
					"qzShowNotificationsIcon", false);
		}
		return qzShowNotificationsIcon;
	}

	public void setQzShowNotificationsIcon(Boolean qzShowNotificationsIcon) {
		this.qzShowNotificationsIcon = qzShowNotificationsIcon;
		edit.putBoolean("qzShowNotificationsIcon", qzShowNotificationsIcon);
		edit.commit();
	}

	public Boolean getQzStartupAutoRun() {
		if(qzStartupAutoRun == null) {
			qzStartupAutoRun = getDefaultSharedPreferences().getBoolean(
					"qzStartupAutoRun", true);
		}
		return qzStartupAutoRun;
	}

	public void setQzStartupAutoRun(Boolean qzStartupAutoRun) {
		this.qzStartupAutoRun = qzStartupAutoRun;
		edit.putBoolean("qzStartupAutoRun", qzStartupAutoRun);
		edit.commit();
	}

	public Boolean getQzExitAliveService() {
		if(qzExitAliveService == null) {
			qzExitAliveService = getDefaultSharedPreferences().getBoolean("qzExitAliveService", true);
		}
		return qzExitAliveService;
	}

	public void setQzExitAliveService(Boolean qzExitAliveService) {
		this.qzExitAliveService = qzExitAliveService;
		edit.putBoolean("qzExitAliveService", qzExitAliveService);
		edit.commit();
	}

	public Boolean getQzIfAllowBaseNetwork() {
		if (qzIfAllowBaseNetwork == null) {
			qzIfAllowBaseNetwork = getDefaultSharedPreferences().getBoolean("qzIfAllowBaseNetwork", true);
		}
		return qzIfAllowBaseNetwork;
	}

	public void setQzIfAllowBaseNetwork(Boolean qzIfAllowBaseNetwork) {
		this.qzIfAllowBaseNetwork = qzIfAllowBaseNetwork;
		edit.putBoolean("qzIfAllowBaseNetwork", qzIfAllowBaseNetwork);
		edit.commit();
	}

	public Boolean getQzBaseGetMsgRing() {
	        if (qzBaseGetMsgRing == null) {
	            qzBaseGetMsgRing = getDefaultSharedPreferences().getBoolean("qzBaseGetMsgRing", true);
	        }
	        return qzBaseGetMsgRing;
	}

	public void setQzBaseGetMsgRing(Boolean qzBaseGetMsgRing) {
	    this.qzBaseGetMsgRing = qzBaseGetMsgRing;
            edit.putBoolean("qzBaseGetMsgRing", qzBaseGetMsgRing);
            edit.commit();
	}

	public Boolean getQzBaseGetMsgVibrator() {
	        if (qzBaseGetMsgVibrator == null) {
	            qzBaseGetMsgVibrator =getDefaultSharedPreferences().getBoolean("qzBaseGetMsgVibrator", true);
	        }
	        return qzBaseGetMsgVibrator;
	}

	public void setQzBaseGetMsgVibrator(Boolean qzBaseGetMsgVibrator) {
	    this.qzBaseGetMsgVibrator = qzBaseGetMsgVibrator;
            edit.putBoolean("qzBaseGetMsgVibrator", qzBaseGetMsgVibrator);
            edit.commit();
	}

    /**
     * Reloaded only while null, so the empty value written by logout or LoginUCMTask stays cached
     * and is not read back.
     */
    public String getQzFriendTimestamp() {
		if (qzFriendTimestamp == null) {
			qzFriendTimestamp = getDefaultSharedPreferences().getString("qzFriendTimestamp", "");
		}
		return qzFriendTimestamp;
	}

	public void setQzFriendTimestamp(String qzFriendTimestamp) {
		this.qzFriendTimestamp = qzFriendTimestamp;
		edit.putString("qzFriendTimestamp", qzFriendTimestamp);
		edit.commit();
	}

	public Integer getQzSysMsgId() {
		if (qzSysMsgId == null) {
			qzSysMsgId = getDefaultSharedPreferences().getInt("qzSysMsgId", 0);
		}
		return qzSysMsgId;
	}

	public void setQzSysMsgId(Integer qzSysMsgId) {
		this.qzSysMsgId = qzSysMsgId;
		edit.putInt("qzSysMsgId", qzSysMsgId);
		edit.commit();
	}

	public String getQzAppVersionAlertDate() {
		if (qzAppVersionAlertDate == null) {
			qzAppVersionAlertDate = getDefaultSharedPreferences().getString("qzAppVersionAlertDate", "");
		}
		return qzAppVersionAlertDate;
	}

	public void setQzAppVersionAlertDate(String qzAppVersionAlertDate) {
		this.qzAppVersionAlertDate = qzAppVersionAlertDate;
		edit.putString("qzAppVersionAlertDate", qzAppVersionAlertDate);
		edit.commit();
	}
	
	/**
	 * Write-only from this class: GetLogLevelTask stores the parsed effect time, logout stores 0,
	 * and nothing here reads it back.
	 */
	public void setLogEffectDate(long logEffectDate) {
        edit.putLong("logEffectDate", logEffectDate);
        edit.commit();
	}
	
	public String getQzMsgServerId() {
		if (qzMsgServerId == null) {
			qzMsgServerId = getDefaultSharedPreferences().getString("qzMsgServerId", "");
		}
		return qzMsgServerId;
	}

	public void setQzMsgServerId(String qzMsgServerId) {
		this.qzMsgServerId = qzMsgServerId;
		edit.putString("qzMsgServerId", qzMsgServerId);
		edit.commit();
	}
	
	/**
	 * Returns the stored count, defaulting to 0; logout sets it to 0, which also stops further
	 * reloads.
	 */
	public Integer getQzNoCallNumber() {
		if (qzNoCallNumber == -1) {
			qzNoCallNumber = getDefaultSharedPreferences().getInt("qzNoCallNumber", 0);
		}
		return qzNoCallNumber;
	}

	public void setQzNoCallNumber(Integer qzNoCallNumber) {
		this.qzNoCallNumber = qzNoCallNumber;
		edit.putInt("qzNoCallNumber", qzNoCallNumber);
		edit.commit();
	}
	
	public Integer getQzNoReadMnsNumber() {
		if (qzNoReadMnsNumber == -1) {
			qzNoReadMnsNumber = getDefaultSharedPreferences().getInt("qzNoReadMnsNumber", 0);
		}
		return qzNoReadMnsNumber;
	}

	public void setQzNoReadMnsNumber(Integer qzNoReadMnsNumber) {
		this.qzNoReadMnsNumber = qzNoReadMnsNumber;
		edit.putInt("qzNoReadMnsNumber", qzNoReadMnsNumber);
		edit.commit();
	}
	
	/**
	 * Returns the cached account, or builds one from the stored strings when both qyname and
	 * account are non-null; the password field is the stored one and the fourth value is always
	 * empty.
	 */
	public UCCAccount getUCCAccount() {
		if(uccAccount == null) {
			String qyname = getDefaultSharedPreferences().getString("qyname", "");
			String account = getDefaultSharedPreferences().getString("account", "");
			String password = getDefaultSharedPreferences().getString("password", "");
			String userid = getDefaultSharedPreferences().getString("userid", "");
			String global_token = getDefaultSharedPreferences().getString("global_token", "");
			if(qyname != null && account != null) {
				uccAccount = new UCCAccount(qyname, account, password, "", userid, global_token);
				return uccAccount;
			} else {
				return null;
			}
		} else {
			return uccAccount;
		}
	}

	/**
	 * The object is kept by reference and its fields are queued for storage but not committed
	 * here.
	 */
	public void setUCCAccount(UCCAccount target) {
		this.uccAccount = target;
		saveUCCAccountInfo(uccAccount);
	}

	/**
	 * Reads the stored int once; only the value 1 counts as logged in, so a missing key (default
	 * 0) reads as false.
	 */
	public boolean getUCCLoginStatus() {
		if(qzUCCLoginStatus == -1) {
			qzUCCLoginStatus = getDefaultSharedPreferences().getInt("qzUCCLogin", 0);
		}
		return (qzUCCLoginStatus == 1);
	}

	/**
	 * Maps the boolean to 1 or 0 so the cache sentinel -1 can never be stored.
	 */
	public void setUCCLoginStatus(boolean status) {
		if (status) {
			this.qzUCCLoginStatus = 1;
		} else {
			this.qzUCCLoginStatus = 0;
		}
		edit.putInt("qzUCCLogin", qzUCCLoginStatus);
		edit.commit();
	}
	
	/**
	 * Binds the Weibo account whose uid is already in qzSinaWeiboUid: reads the access token from
	 * the Weibo singleton, fetches the user profile, follows the account named by a string
	 * resource, then calls accountBind with the token and expiry.
	 */
	class BoundSinaAccountTask extends AsyncTask<String , Object , RetMsg>{
		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		String deviceIdTemp = "";
		
		String accessOauthToken = "";
		String userScreenName = "";
		String profileImageUrl = "";
		String location = "";
		/**
		 * "n" is kept when the profile lookup fails and maps to the unknown label in
		 * getMySinaAccInfo.
		 */
		String gender = "n";
		String hostPageUrl = "";
		String description = "";
		long expiresIn = 0;
		
		@Override
		protected void onPreExecute() {
			// Fields are read directly, so they must already be loaded, which initQzInfo does in
			// the constructor.
			qzIdTemp = qzId;
			qzCheckTokenTemp = qzCheckToken;
			deviceIdTemp = getDeviceId();
		}
		@Override
		protected RetMsg doInBackground(String... params) {
			RetMsg ret = new RetMsg();
			try {
				Weibo mWeibo = Weibo.getInstance();
				WeiboHttpMgr mWeiboHttpMgr = new WeiboHttpMgr(mWeibo);
				Token accessToken = mWeibo.getAccessToken();
				accessOauthToken = accessToken.getToken();
				expiresIn = accessToken.getExpiresIn();
				// get current sina user info
				User sinaUser = mWeiboHttpMgr.showUser(qzSinaWeiboUid);
				userScreenName = sinaUser.getScreenName();
								
				// Null URLs become empty strings so the later putString calls store "" and the
				// getters see an unset value.
				if(sinaUser.getProfileImageURL() == null) {
					profileImageUrl = "";
				} else {
					profileImageUrl = sinaUser.getProfileImageURL().toString();
				}
								
				location = sinaUser.getLocation();				
				gender = sinaUser.getGender();

				if(sinaUser.getURL() == null) {
					hostPageUrl = "";
				} else {
					hostPageUrl = sinaUser.getURL().toString();
				}

				description = sinaUser.getDescription();
				// follow the WeiboCall sina entity				
				mWeiboHttpMgr.createFriendshipByScreenName(context.getResources().getString(R.string.weibocall_weibo_name));
				
			} catch (Exception ex) {
				// Any failure, including the follow call, is only logged; values gathered before
				// it remain and can still be bound below.
				FileUtil.addLog(ex.toString(), "ERROR", QzAccountMgr.class,
						"QzAccountMgr", ex);
			}
			// The bind is sent only with a non-empty token and positive expiry; otherwise the
			// fresh RetMsg created above is returned unchanged.
			if (!TextUtils.isEmpty(accessOauthToken) && expiresIn > 0) {
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("at", accessOauthToken);
				// Keys "at" and "ei" carry the token and its expiry seconds as the bind request's
				// extra parameters.
				parameters.put("ei", expiresIn);
				ret = application.getHttpMgr().accountBind(qzIdTemp, qzCheckTokenTemp, deviceIdTemp, "sina", qzSinaWeiboUid,
						parameters);
			}
			return ret;
		}
		@Override
		protected void onPostExecute(RetMsg result) {
			if (result.getMsgType().equals("success")) {
				MyQzInfo qzInfo = (MyQzInfo) result.getObject();
				qzId = qzInfo.getQzId();
				qzCheckToken = qzInfo.getQzCheckToken();
				qzLineNumber = qzInfo.getQzLineNumber();
				qzLinePassword = qzInfo.getQzLineNumberPassWord();
				
				qzSinaProfileImageUrl = profileImageUrl;
				qzSinaLocation = location;
				qzSinaGender = gender;
				qzSinaHostPageUrl = hostPageUrl;
				qzSinaDescription = description;
				qzSinaAccessOauth2Token = accessOauthToken;
				qzSinaExpiresIn = expiresIn;
				
				// All identity and profile values go out in one commit before saveAccountInfo
				// merges the returned account list.
				edit.putLong("qzSinaExpiresIn", expiresIn);
				edit.putString("qzSinaAccessOauth2Token", accessOauthToken);
				edit.putString("qzId", qzId);
				edit.putString("qzCheckToken", qzCheckToken);
				edit.putString("qzLineNumber", qzLineNumber);
				edit.putString("qzLinePassword", qzLinePassword);
				edit.putString("qzSinaProfileImageUrl", qzSinaProfileImageUrl);
				edit.putString("qzSinaLocation", qzSinaLocation);
				edit.putString("qzSinaGender", qzSinaGender);
				edit.putString("qzSinaHostPageUrl", qzSinaHostPageUrl);
				edit.putString("qzSinaDescription", qzSinaDescription);
				edit.commit();
				FileUtil.addLog("BoundSinaAccountTask(), qzId: " + qzId + ", lineNum: " + qzLineNumber, "DEBUG", QzAccountMgr.class,
						"QzAccountMgr", null);
			
				List<MyBoundAccount> boundAccList = qzInfo.getAccountList();
				saveAccountInfo(boundAccList);
				
				// Checked after saveAccountInfo, because that call sets qzSinaIsNewAccount from
				// the server's list; content "new" tells the listener the friends upload was
				// started.
				if(qzSinaIsNewAccount != null && qzSinaIsNewAccount) {
					SinaUserMgr sinaUserMgr = application.getSinaUserMgr();
					sinaUserMgr.uploadSinaFriends();
					result.setMsgContent("new");
				} else {
					result.setMsgContent("old");
				}
			} else {
				// The uid is cleared in memory, but the key removal is only queued and is written
				// by the next commit on the shared editor.
				qzSinaWeiboUid = "";
				edit.remove("qzSinaWeiboUid");
			}
			if (resultListener != null) {
				resultListener.returnBoundResult(result);
			}
		}
	}
	
	/**
	 * Asks the server for the latest version of the apk named by SORTWARE_TYPE; for any other type
	 * the result is null.
	 */
	class CheckAppVersionTask extends AsyncTask<String , Object , RetMsg> {

		@Override
		protected RetMsg doInBackground(String... params) {
			RetMsg ret  = null;
			if(UCManagerApp.SORTWARE_TYPE.equals("weibocall")) {
				ret = application.getHttpMgr().getAppVersion("com.bellavia.weibocall.apk");
			} else if(UCManagerApp.SORTWARE_TYPE.equals("ucc")) {
				ret = application.getHttpMgr().getAppVersion("com.bellavia.ucc.apk");
			}
			return ret;
		}
		@Override
		protected void onPostExecute(RetMsg result) {
			if (result.getMsgType().equals("success")) {
				AppVersionInfo result_info = (AppVersionInfo) result.getObject();
				// Example: a server version int of 12 against a local WEIBO_APK_VERSION_INT of 11
				// records today's date as the alert date; an equal or lower version records
				// nothing.
				if (result_info != null && !TextUtils.isEmpty(result_info.getVerStr())
						&& result_info.getVerInt() > WeiBoCallConstants.WEIBO_APK_VERSION_INT) {
					setQzAppVersionAlertDate(DateTimeUtil.getCurrentDate());
				}
			}
			if (resultListener != null) {
				resultListener.returnCheckAppVersion(result);
			}
		}
	}

	/**
	 * Requests a verification code for the phone and, if the server answers with the code itself
	 * under "ac", verifies and binds immediately so the caller gets the bind result in one step.
	 */
	class GetCodeTask extends AsyncTask<String, Object, RetMsg> {
		String deviceIdTemp = "";
		String qzRegisterPhoneNumberTemp = "";
		String qzIdTemp = "";
        String qzCheckTokenTemp = "";
		
		@Override
		protected void onPreExecute() {
			// The device id, id and token are captured on the UI thread before the background
			// call.
			deviceIdTemp = getDeviceId();
			qzIdTemp = qzId;
        	qzCheckTokenTemp = qzCheckToken;
		}
		
		@Override
		protected RetMsg doInBackground(String... params) {
			RetMsg ret = new RetMsg();
			try{
			        qzRegisterPhoneNumberTemp = params[0];
                    String countryPhoneCode = params[1];
					ret = application.getHttpMgr().getCode(qzRegisterPhoneNumberTemp, deviceIdTemp, countryPhoneCode);
					if (ret.getMsgType().equals("success")) {
						JSONObject json = new JSONObject(ret.getMsgContent());
						if (json.has("ac")) {
							String autoCode = json.getString("ac");
							// The bind result replaces the code result, so onPostExecute sees a
							// bind reply whenever the "ac" shortcut was taken.
							ret = application.getHttpMgr().verifyAndBind(qzIdTemp, qzCheckTokenTemp, qzRegisterPhoneNumberTemp,
                                    deviceIdTemp, autoCode);
						}
					}
			}catch(Exception ex){
				// JSON or network errors are logged and the last RetMsg is returned as it stands.
				FileUtil.addLog(ex.toString(), "ERROR", QzAccountMgr.class,
						"SinaUserMgr", ex);
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(RetMsg result) {
			// Only a result carrying an object is treated as account info; a success without one
			// still reaches the listener, which then waits for verifyAndBind.
			if (result.getMsgType().equals("success") && result.getObject() != null) {
				MyQzInfo qzInfo = (MyQzInfo) result.getObject();
				qzId = qzInfo.getQzId();
				qzCheckToken = qzInfo.getQzCheckToken();
				qzLineNumber = qzInfo.getQzLineNumber();
				qzLinePassword = qzInfo.getQzLineNumberPassWord();
				// The phone used for the request becomes the registration number only when the
				// bind succeeds.
				qzRegisterPhoneNumber = qzRegisterPhoneNumberTemp;

				edit.putString("qzId", qzId);
				edit.putString("qzCheckToken", qzCheckToken);
				edit.putString("qzLineNumber", qzLineNumber);
				edit.putString("qzLinePassword", qzLinePassword);
				edit.putString("qzRegisterPhoneNumber", qzRegisterPhoneNumber);
				edit.commit();

				List<MyBoundAccount> boundAccList = qzInfo.getAccountList();
				saveAccountInfo(boundAccList);
			}
			if (resultListener != null) {
				resultListener.returnGetCode(result);
			}
		}
	}

	/**
	 * Fetches the server-side log option for a phone uid and applies it to the SIP and file log
	 * levels, which are shared static values read elsewhere.
	 */
	class GetLogLevelTask extends AsyncTask<String, Object, RetMsg> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected RetMsg doInBackground(String... params) {
			RetMsg result = application.getHttpMgr().getClientLogOption(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(RetMsg result) {
			if (result.getMsgType().equals("success") 
					&& !TextUtils.isEmpty(result.getMsgContent())) {
				try {
					JSONObject jsonObj = new JSONObject(result.getMsgContent());
					if (jsonObj.has("log_level") 
							&& jsonObj.has("effect_date")) {
						String dateStr = jsonObj.getString("effect_date");
						String logLeveStr = jsonObj.getString("log_level");
						// The date is parsed in the default time zone, so effect_date marks the
						// start of that local day in milliseconds.
						SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
						long closingTime = sdfDate.parse(dateStr).getTime();
						setLogEffectDate(closingTime);
						FileUtil.addLog("closingTime=" + closingTime + " || logLevel=" + logLeveStr,
								"DEBUG", Application.class, "QzAccountMgr", null);
						// Once the effect time has passed, levels return to their defaults for
						// DEBUG_MODE: SIP "4" with file level 2 in debug, otherwise SIP "1" with
						// file level 1.
						if( closingTime <= System.currentTimeMillis() ){
							if (ConstantSoftphone.DEBUG_MODE) {
								ConstantSoftphone.SIP_LOG_LEVEL = "4";
								FileUtil.FILE_LOG_LEVEL = 2;
							} else {
                                ConstantSoftphone.SIP_LOG_LEVEL = "1";
                                FileUtil.FILE_LOG_LEVEL = 1;
                            }
						}else{
                            // Before the effect time the named level applies; for example "info"
                            // sets SIP "4" and file level 3. An unrecognized name leaves both
                            // levels unchanged.
                            if( logLeveStr.equals("fatal") ){
                                ConstantSoftphone.SIP_LOG_LEVEL = "5";
                                FileUtil.FILE_LOG_LEVEL = 5;
                            }else if( logLeveStr.equals("error") ){
                                ConstantSoftphone.SIP_LOG_LEVEL = "4";
                                FileUtil.FILE_LOG_LEVEL = 4;
                            }else if( logLeveStr.equals("info") ){
                                ConstantSoftphone.SIP_LOG_LEVEL = "4";
                                FileUtil.FILE_LOG_LEVEL = 3;
                            }else if( logLeveStr.equals("debug") ){
                                ConstantSoftphone.SIP_LOG_LEVEL = "4";
                                FileUtil.FILE_LOG_LEVEL = 2;
                            }else if( logLeveStr.equals("none") ){
                                ConstantSoftphone.SIP_LOG_LEVEL = "1";
                                FileUtil.FILE_LOG_LEVEL = 1;
                            }
                        }
					} else {
						// A reply without both keys resets the stored effect time to 0; a parse
						// failure throws before any store and only logs.
						setLogEffectDate(0);
					}
				} catch (Exception ex) {
					FileUtil.addLog(ex.toString(), "ERROR", QzAccountMgr.class,
							"QzAccountMgr", ex);
				}
			}
		}
	}

	/**
	 * Logs in to UCM with company code, account and password: fetches the user id and global
	 * token, binds them as a "ucms" account, and on success stores the UCM profile, identity and
	 * account.
	 */
	class LoginUCMTask extends AsyncTask<String , Object , RetMsg> {
		private String qycode;
		private String account;
		private String password;
		private String userid;
		private String global_token;
		private String deviceIdTemp;

		@Override
		protected void onPreExecute() {
			deviceIdTemp = getDeviceId();
		}
		@Override
		protected RetMsg doInBackground(String... params) {
			RetMsg ret = new RetMsg();
			try {
				qycode = params[0];
				account = params[1];
				password = params[2];
				ret = application.getHttpMgr().getUCMToken(qycode, account, password);
				if (ret.getMsgType().equals("success")) {
					JSONObject json = new JSONObject(ret.getMsgContent());
					if (json != null && json.has("id") && json.has("gt")) {
						userid = json.getString("id");
						global_token = json.getString("gt");

						Map<String, Object> parameters = new HashMap<String, Object>();
						parameters.put("r", qycode);
						parameters.put("un", account);
						parameters.put("gt", global_token);
						// The bind is sent with empty id and token, and the uid joins code and
						// user id; for example code "q1" with user id "42" gives "q1.42".
						ret = application.getHttpMgr().accountBind("", "", deviceIdTemp, "ucms", qycode + "." + userid, parameters);
					}
				}
			} catch (Exception ex) {
				FileUtil.addLog(ex.toString(), "ERROR", LoginUCMTask.class, "LoginUCMTask", ex);
			}
			return ret;
		}
		@Override
		protected void onPostExecute(RetMsg result) {
			if (result.getMsgType().equals("success")) {
				MyQzInfo qzInfo = (MyQzInfo) result.getObject();
				
				// Each UCM profile setter commits on its own, before the identity commit below.
				setQzUcmDescription(qzInfo.getDetail());
				setQzUcmLocation(qzInfo.getLocation());
				setQzUcmHostPageUrl(qzInfo.getHostPage());
				setQzUcmProfileImageUrl(qzInfo.getProfileImageUrl());
				setQzUcmSex(qzInfo.getSex());
				
				qzId = qzInfo.getQzId();
				qzCheckToken = qzInfo.getQzCheckToken();
				qzLineNumber = qzInfo.getQzLineNumber();
				qzLinePassword = qzInfo.getQzLineNumberPassWord();

				edit.putString("qzId", qzId);
				edit.putString("qzCheckToken", qzCheckToken);
				edit.putString("qzLineNumber", qzLineNumber);
				edit.putString("qzLinePassword", qzLinePassword);
				edit.commit();
				FileUtil.addLog("LoginUCMTask(), qzId: " + qzId + ", lineNum: " + qzLineNumber, "DEBUG", QzAccountMgr.class,
						"QzAccountMgr", null);
				
				UCCAccount newUCCAccount = new UCCAccount(qycode, account, password, "", userid, global_token);
				// A different account than the stored one clears the registration number and
				// friend timestamp; this must come before saveAccountInfo, which may then refill
				// the number from an addr entry.
				if(!newUCCAccount.isEqual(getUCCAccount())) {
					setQzRegisterPhoneNumber("");
					setQzFriendTimestamp("");
				}
				
				List<MyBoundAccount> boundAccList = qzInfo.getAccountList();
				saveAccountInfo(boundAccList);
				
				// Storing the account and login status last means setUCCLoginStatus's commit also
				// writes the account fields queued by saveUCCAccountInfo.
				setUCCAccount(newUCCAccount);
				setUCCLoginStatus(true);
			}
			if (resultListener != null) {
				resultListener.returnBoundResult(result);
			}
		}
	}

	/**
	 * Uploads one zipped log file per run and chains to the next number: logNum "7" sends path +
	 * "logs_7.zip" as qzId + "_logs_7", deletes it on success, then starts a new task for
	 * "logs_8.zip" if that file exists.
	 */
	class ReportBinLogTask extends AsyncTask<String, Object, Boolean> {
		String logDataTime = "";
		String filePath = "";
		String qzIDtemp ="";
		@Override
		protected void onPreExecute() {
			qzIDtemp = getQzId();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Set for the whole chain and cleared only when a step fails or no next file exists.
			FileUtil.isfileUploading = true;
			logDataTime = params[1];
			filePath = params[0];
			String result = application.getHttpMgr().reportBinLog(
					filePath + "logs_" + logDataTime + ".zip", "system",
					"android",
					qzIDtemp + "_logs_" + logDataTime);
			// Any response containing "OK" counts as success.
			return result.contains("OK") ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				File logFile = new File(filePath + "logs_" + logDataTime + ".zip");
				if (logFile.exists()) {
					logFile.delete();
				}
				// The log number must parse as a long; the next file in the chain is that number
				// plus one.
				long tempdate = Long.parseLong(logDataTime) + 1;
				File logFile2 = new File(filePath + "logs_" + tempdate + ".zip");
				if (logFile2.exists()) {
					new ReportBinLogTask().execute(filePath, tempdate + "");
				}else{
					FileUtil.isfileUploading = false;
				}
			} else {
				FileUtil.isfileUploading = false;
			}
		}
	}

	/**
	 * Sends one text message to the server as qzId + "_logs"; the result is ignored and no
	 * completion step runs.
	 */
	class ReportLogTask extends AsyncTask<String, Object, Boolean> {

	        String qzIDtemp ="";
	        @Override
	        protected void onPreExecute() {
	            qzIDtemp = getQzId();
	        }

	        @Override
	        protected Boolean doInBackground(String... params) {
	                String msg = params[0];
	        	application.getHttpMgr().reportMsgLog(msg, "system",
	        			"android",
	        			qzIDtemp + "_logs");
	        	return true;
	        }
	}
	
	/**
	 * Reports client startup (id, token, device id, app and SIP versions, last system message id)
	 * and logs the user out when the server answers with error code "40106".
	 */
	class SendClientStartupInfoTask extends AsyncTask<Object, Object, RetMsg> {
		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		String qphoneVersionTemp = "";
		String deviceIdTemp = "";
		Integer qzSysMsgIdTemp = 0;
		
		@Override
		protected void onPreExecute() {
			qzIdTemp = qzId;
			qzCheckTokenTemp = qzCheckToken;
			deviceIdTemp = getDeviceId();
			qphoneVersionTemp = SipService.QPHONE_VERSION;
			// The fields are copied directly, so they rely on initQzInfo having loaded them in the
			// constructor.
			qzSysMsgIdTemp = qzSysMsgId;
		}
		@Override
		protected RetMsg doInBackground(Object... params) {
			RetMsg ret = application.getHttpMgr().accountStartUp(qzIdTemp, qzCheckTokenTemp,
					deviceIdTemp, WeiBoCallConstants.WEIBO_APK_VERSION_STR, qphoneVersionTemp, qzSysMsgIdTemp);
	    	return ret;
		}
		@Override
		protected void onPostExecute(RetMsg result) {
			// Any other error, or a success, leaves the account untouched and tells no listener.
			if (!TextUtils.isEmpty(result.getErrorCode()) && result.getErrorCode().equals("40106")) {
				logoutAccount();
			}
		}
	}
	
	/**
	 * Pulls the current bound-account list from the server, merges it through saveAccountInfo and
	 * passes the merge's change flag to the listener.
	 */
	class SynchroBoundAccounts extends AsyncTask<Object , Object , RetMsg> {
		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		@Override
		protected void onPreExecute() {
			qzIdTemp = qzId;
			qzCheckTokenTemp = qzCheckToken;
		}
		@Override
		protected RetMsg doInBackground(Object... params) {
			RetMsg ret = application.getHttpMgr().getBoundAccounts(qzIdTemp,
					qzCheckTokenTemp, "", "");
			return ret;
		}
		@Override
		protected void onPostExecute(RetMsg result) {
			Boolean isAccChanged = false;
			if (result.getMsgType().equals("success")) {
				// On success the result object is the account list itself, not a MyQzInfo as in
				// the bind tasks.
				List<MyBoundAccount> boundAccList = (List<MyBoundAccount>) result.getObject();
				isAccChanged = saveAccountInfo(boundAccList);
				
				// The flag was just set by saveAccountInfo; a new Sina binding triggers a friends
				// upload.
				if(qzSinaIsNewAccount != null && qzSinaIsNewAccount) {
					SinaUserMgr sinaUserMgr = application.getSinaUserMgr();
					sinaUserMgr.uploadSinaFriends();
				}
			}
			if (resultListener != null) {
				resultListener.returnSynchroBoundAccounts(result, isAccChanged);
			}
		}
	}
	
	/**
	 * Unbinds the addr account identified by the uid derived from the registration number, then
	 * stores the identity the server returns and merges its account list.
	 */
	class UnBoundAddrAccountTask extends AsyncTask<Object , Object , RetMsg> {
		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		String deviceIdTemp = "";
		String accountUID = "";
		@Override
		protected void onPreExecute() {
			qzIdTemp = qzId;
			qzCheckTokenTemp = qzCheckToken;
			deviceIdTemp = getDeviceId();
			accountUID = StringConvertUtil.getPhoneUid(qzRegisterPhoneNumber);
		}
		@Override
		protected RetMsg doInBackground(Object... params) {
			RetMsg ret = application.getHttpMgr().accountUnbind(qzIdTemp,
					qzCheckTokenTemp, deviceIdTemp, "addr", accountUID);
			return ret;
		}
		@Override
		protected void onPostExecute(RetMsg result) {
			if (result.getMsgType().equals("success")) {
				MyQzInfo qzInfo = (MyQzInfo) result.getObject();
				qzId = qzInfo.getQzId();
				qzCheckToken = qzInfo.getQzCheckToken();
				qzLineNumber = qzInfo.getQzLineNumber();
				qzLinePassword = qzInfo.getQzLineNumberPassWord();
				
				// The number is cleared before saveAccountInfo, so an addr entry still present in
				// the reply refills it with that entry's name.
				qzRegisterPhoneNumber = "";
				
				edit.putString("qzId", qzId);
				edit.putString("qzCheckToken", qzCheckToken);				
				edit.putString("qzLineNumber", qzLineNumber);
				edit.putString("qzLinePassword", qzLinePassword);
				edit.putString("qzRegisterPhoneNumber", qzRegisterPhoneNumber);
				edit.commit();
				FileUtil.addLog("UnBoundAddrAccountTask(), qzId: " + qzId + ", lineNum: " + qzLineNumber, "DEBUG", QzAccountMgr.class,
						"QzAccountMgr", null);
				
				List<MyBoundAccount> boundAccList = qzInfo.getAccountList();
				saveAccountInfo(boundAccList);
			}
			// The listener always hears the outcome, tagged "addr" so one callback can serve both
			// unbind types.
			if (resultListener != null) {
				resultListener.returnUnBoundResult(result, "addr");
			}
		}
	}

	/**
	 * Unbinds the Sina account by its cached uid, then clears the Sina profile, token and expiry
	 * and merges the returned list, which clears uid and name when no Sina entry remains.
	 */
	class UnBoundSinaAccountTask extends AsyncTask<Object , Object , RetMsg> {
		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		String deviceIdTemp = "";
		String qzSinaWeiboUidTemp = "";
		@Override
		protected void onPreExecute() {
			qzIdTemp = qzId;
			qzCheckTokenTemp = qzCheckToken;
			deviceIdTemp = getDeviceId();
			qzSinaWeiboUidTemp = qzSinaWeiboUid;
		}
		@Override
		protected RetMsg doInBackground(Object... params) {
			RetMsg ret = application.getHttpMgr().accountUnbind(qzIdTemp,
					qzCheckTokenTemp, deviceIdTemp, "sina", qzSinaWeiboUidTemp);
			return ret;
		}
		@Override
		protected void onPostExecute(RetMsg result) {
			if (result.getMsgType().equals("success")) {
				MyQzInfo qzInfo = (MyQzInfo) result.getObject();
				qzId = qzInfo.getQzId();
				qzCheckToken = qzInfo.getQzCheckToken();
				qzLineNumber = qzInfo.getQzLineNumber();
				qzLinePassword = qzInfo.getQzLineNumberPassWord();
				
				qzSinaProfileImageUrl = "";
				qzSinaLocation = "";
				qzSinaGender = "";
				qzSinaHostPageUrl = "";
				qzSinaDescription = "";
				qzSinaExpiresIn = 0;
				qzSinaAccessOauth2Token = "";
				
				edit.putString("qzId", qzId);
				edit.putString("qzCheckToken", qzCheckToken);
				edit.putString("qzLineNumber", qzLineNumber);
				edit.putString("qzLinePassword", qzLinePassword);
				edit.putString("qzSinaProfileImageUrl", qzSinaProfileImageUrl);
				edit.putString("qzSinaLocation", qzSinaLocation);
				edit.putString("qzSinaGender", qzSinaGender);
				edit.putString("qzSinaHostPageUrl", qzSinaHostPageUrl);
				edit.putString("qzSinaDescription", qzSinaDescription);
				// Token and expiry keys are removed rather than set, so their getters fall back to
				// the empty and zero defaults.
				edit.remove("qzSinaExpiresIn");
				edit.remove("qzSinaAccessOauth2Token");
				edit.commit();
				FileUtil.addLog("UnBoundSinaAccountTask(), qzId: " + qzId + ", lineNum: " + qzLineNumber, "DEBUG", QzAccountMgr.class,
						"QzAccountMgr", null);
				
				List<MyBoundAccount> boundAccList = qzInfo.getAccountList();
				saveAccountInfo(boundAccList);
			}
			if (resultListener != null) {
				resultListener.returnUnBoundResult(result, "sina");
			}
		}
	}
	
	/**
	 * Uploads a new UCM avatar file under the current id and token; the file is deleted only after
	 * a success with non-empty content, and no listener is notified either way.
	 */
	class UploadUcmHeaderImgTask extends AsyncTask<String, Object, RetMsg> {
        String qzIDtemp = "";
        String qzCheckTokenTemp = "";
        File tempFile = null;
        
        UploadUcmHeaderImgTask(File tempFile) {
            this.tempFile = tempFile;
        }
        
        @Override
        protected void onPreExecute() {
            qzIDtemp = getQzId();
            qzCheckTokenTemp = getQzCheckToken();
        }
        @Override
        protected RetMsg doInBackground(String... params) {
            RetMsg ret = application.getHttpMgr().uploadUcmHeaderImg(qzIDtemp, qzCheckTokenTemp, tempFile);
            return ret;
        }
        @Override
        protected void onPostExecute(RetMsg result) {
            if(result.getMsgType().equals("success") && !TextUtils.isEmpty(result.getMsgContent())) {
                if(tempFile.exists()) {
                    tempFile.delete();
                }
            }
        }
    }

	/**
	 * Submits a received verification code for the given phone; on success stores the returned
	 * identity, makes the phone the registration number and merges the account list.
	 */
	class VerifyAndBindTask extends AsyncTask<String, Object, RetMsg> {
		String deviceIdTemp = "";
		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		String qzRegisterPhoneNumberTemp = "";

		@Override
		protected void onPreExecute() {
			// Only the device id is read here; the id, token and phone arrive as params captured
			// by verifyAndBind.
			deviceIdTemp = getDeviceId();
		}

		@Override
		protected RetMsg doInBackground(String... params) {
			qzIdTemp = params[0];
			qzCheckTokenTemp = params[1];
			qzRegisterPhoneNumberTemp = params[2];
			String authCode = params[3];

			RetMsg result = application.getHttpMgr().verifyAndBind(qzIdTemp, qzCheckTokenTemp, qzRegisterPhoneNumberTemp,
					deviceIdTemp, authCode);
			return result;
		}

		@Override
		protected void onPostExecute(RetMsg result) {
			if (result.getMsgType().equals("success") && result.getObject() != null) {
				MyQzInfo qzInfo = (MyQzInfo) result.getObject();
				qzId = qzInfo.getQzId();
				qzCheckToken = qzInfo.getQzCheckToken();
				qzLineNumber = qzInfo.getQzLineNumber();
				qzLinePassword = qzInfo.getQzLineNumberPassWord();
				// The phone comes from the params, so a failed bind leaves the previous
				// registration number in place.
				qzRegisterPhoneNumber = qzRegisterPhoneNumberTemp;

				edit.putString("qzId", qzId);
				edit.putString("qzCheckToken", qzCheckToken);
				edit.putString("qzLineNumber", qzLineNumber);
				edit.putString("qzLinePassword", qzLinePassword);
				edit.putString("qzRegisterPhoneNumber", qzRegisterPhoneNumber);
				edit.commit();
				FileUtil.addLog("VerifyAndBindTask(), qzId: " + qzId + ", lineNum: " + qzLineNumber, "DEBUG", QzAccountMgr.class,
						"QzAccountMgr", null);
				
				List<MyBoundAccount> boundAccList = qzInfo.getAccountList();
				saveAccountInfo(boundAccList);
			}
			if (resultListener != null) {
				resultListener.returnVerifyAndBind(result);
			}
		}

	}
}
