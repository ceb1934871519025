/*
 * Drives the softphone side of calling: it binds to the SIP service, registers or pauses the SIP
 * account, and places calls by sending broadcast intents. The constructor subscribes to network
 * events and GSM call state. init() binds the service, and initReceiver() registers three
 * broadcast receivers that call regSoftphone or pauseSoftphone and forward call updates to the
 * CallInfoListener. Shared state decides whether calls go out and whether registration is retried:
 * sipService, isSoftPhoneRegister, isGsmCallIsWorking, isWakeupForIncomingcall and the static
 * haveCall. deInit() removes the network listener, the receivers and the service binding.
 */
package com.bellavia.uc.manager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.bellavia.softphone.models.CallInfo;
import com.bellavia.softphone.service.ISipService;
import com.bellavia.softphone.service.SipService;
import com.bellavia.uc.R;
import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.constant.UCBroadcastConstants;
import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.entity.ServerConfig;
import com.bellavia.uc.entity.UCCAccount;
import com.bellavia.uc.listener.CallInfoListener;
import com.bellavia.util.FileUtil;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

public class CallMgr implements NetworkManager.NetworkChangeEventListener {
    /**
     * The call-manager address and port are read from ServerConfig at construction and again by
     * changeServerConfig().
     */
    private String cmServerAddr;
    private int cmServerPort;

    Context context;
    NetworkManager networkMgr;

    private CallStateListener callStateListener;
    private TelephonyManager telephonyManager;
    UCManagerApp application;

    public static boolean isDailEndToInvite = false;
    /**
     * Read by the registration receiver; while true, a registration that completes in the
     * background is not paused.
     */
    public static boolean haveCall = false;

    private ActivityManager activityManager;
    /**
     * An optional service class to bind instead of SipService; null selects SipService.class.
     */
    private Class<?> classSipService;

    /**
     * Holds the latest CallInfo from a SIP_CALL_CHANGED broadcast; it is null until the first one
     * arrives or setCallInfo is called.
     */
    private CallInfo callInfo = null;

    private Boolean isSendClientStartupInfo = false;

    /**
     * Mirrors the last weiboCallIsRegister broadcast extra; while it is false,
     * makeCallWithoutNetCheck does nothing and shows no message.
     */
    private Boolean isSoftPhoneRegister = false;

    /**
     * While true, the next registration-changed broadcast leaves a background registration in
     * place; the receiver clears it after each broadcast.
     */
    private Boolean isWakeupForIncomingcall = false;
    /**
     * Set only through the connection callbacks or setSipService; while null, most operations here
     * are no-ops.
     */
    public ISipService sipService;

    private ServiceConnection sipSvcConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Converts the raw binder into the AIDL proxy; onServiceConnected fires
            // asynchronously, some time after bindService returns.
            sipService = ISipService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field lets changeSoftPhoneStatus(true) rebind instead of calling a dead
            // proxy.
            sipService = null;
        }

    };
    /**
     * True between OFFHOOK and IDLE telephony states; makeCallWithoutNetCheck refuses SIP calls
     * while it is set.
     */
    private Boolean isGsmCallIsWorking = false;
    BroadcastReceiver stackStartedReceiver;
    BroadcastReceiver softhphoneRegReceiver;
    BroadcastReceiver callStateReceiver;
    /**
     * The single UI callback for call updates; if it is null, updates are still stored in callInfo
     * but not forwarded.
     */
    private CallInfoListener listener;

    /**
     * Subscribes to network changes and GSM call state immediately, before any service is bound;
     * receivers are not registered until initMgr() or bindCallService().
     */
    public CallMgr(UCManagerApp application) {
        super();
        this.context = application.getApplicationContext();
        this.application = application;
        this.networkMgr = application.getNetworkMgr();

        networkMgr.addListener(this);
        callStateListener = new CallStateListener();

        // Call service
        telephonyManager = (TelephonyManager) (this.application
                .getSystemService(Context.TELEPHONY_SERVICE));

        // LISTEN_CALL_STATE routes telephony state changes to CallStateListener, which keeps
        // isGsmCallIsWorking current.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        this.isSoftPhoneRegister = false;
        cmServerAddr = ServerConfig.getCallManagerAddr(application);
        cmServerPort = ServerConfig.getCallManagerPort(application);

    }

    /**
     * Re-reads the call-manager address and port, so later reads of these fields see an updated
     * ServerConfig.
     */
    public void changeServerConfig() {
        cmServerAddr = ServerConfig.getCallManagerAddr(application);
        cmServerPort = ServerConfig.getCallManagerPort(application);
    }

    /**
     * Only starts binding; registration follows later, when the service broadcasts
     * SIP_STACK_STARTED to the receiver that bindCallService ensures exists.
     */
    public void init() {
        FileUtil.addLog("init() ...", "DEBUG", CallMgr.class, "CallMgr", null);
        bindCallService();
    }

    /**
     * Resets the registration flag before registering receivers, so that state from a previous
     * session is not trusted until a new broadcast arrives.
     */
    public void initMgr() {
        this.isSoftPhoneRegister = false;
        initReceiver();
        networkMgr.addListener(this);

    }

    public Class<?> getSipServiceClass() {
        return classSipService != null ? classSipService : SipService.class;
    }

    public void setSipServiceClass(Class<?> classSipService) {
        this.classSipService = classSipService;
    }

    // 初始化接收器
    private void initReceiver() {
        // Each receiver is created and registered only while its field is null, which makes
        // repeated initReceiver() calls harmless; deInit() nulls the fields so that they can be
        // registered again.
        if (stackStartedReceiver == null) {
            stackStartedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    FileUtil.addLog(">> SIP_STACK_STARTED", "DEBUG", CallMgr.class, "CallMgr", null);
                    // A started stack triggers registration; regSoftphone returns quietly if the
                    // line number is empty or the service proxy is not yet connected.
                    regSoftphone();
                }
            };
            context.registerReceiver(stackStartedReceiver, new IntentFilter(
                    UCBroadcastConstants.ACTION_WEIBOCALL_SIP_STACK_STARTED_STRING));
        }


        if (softhphoneRegReceiver == null) {
            softhphoneRegReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without the extra counts as unregistered.
                    isSoftPhoneRegister = intent
                            .getBooleanExtra("weiboCallIsRegister",
                                    false);
                    FileUtil.addLog(
                            ">> REGISTRATION_CHANGED: isSoftPhoneRegister = "
                                    + String.valueOf(isSoftPhoneRegister),
                            "DEBUG",
                            CallMgr.class,
                            "CallMgr", null);
                    // Every registration change refreshes all friend views, whatever the direction
                    // of the change.
                    application.getFriendMgr()
                            .updateAllFriendsViews(false);
                    // A registration that arrives while no activity is showing is undone at once,
                    // unless an incoming-call wake-up or an active call needs it. A lost
                    // registration is retried only while an activity is showing.
                    if (isSoftPhoneRegister) {
                        if (!application.isActivityShowing()
                                && !isWakeupForIncomingcall
                                && !haveCall) {
                            CallMgr.this.pauseSoftphone(false);
                        }
                    } else {
                        if (application.isActivityShowing()) {
                            CallMgr.this.regSoftphone();
                        }
                    }
                    // The wake-up exemption covers exactly one registration broadcast.
                    isWakeupForIncomingcall = false;

                }
            };
            context.registerReceiver(softhphoneRegReceiver, new IntentFilter(
                    UCBroadcastConstants.ACTION_WEIBOCALL_SIP_REGISTRATION_CHANGED));
        }

        if (callStateReceiver == null) {
            callStateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // 获取Action
                    String action = intent.getAction();
                    if (action
                            .equals(UCBroadcastConstants.ACTION_WEIBOCALL_SIP_CALL_CHANGED)) {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            // The stored value is replaced even when the extra is missing and get
                            // returns null, but the listener only ever receives non-null values.
                            callInfo = (CallInfo) extras
                                    .get("call_info");
                            if (listener != null) {
                                if (callInfo != null) {
                                    listener.updateCallInfoUI(callInfo);
                                }
                            }
                        }
                    }
                }
            };
            context.registerReceiver(callStateReceiver, new IntentFilter(
                    UCBroadcastConstants.ACTION_WEIBOCALL_SIP_CALL_CHANGED));
        }
    }

    /**
     * 检测其他应用的Sip是否正常工作
     */
    public boolean checkSipIsWorking() {
        // Asks the peer application's content provider for its SIP call state by issuing an update
        // with empty values, and treats a positive row count as a working SIP stack. The check is
        // skipped entirely unless the peer's process runs a service.
        boolean ifOtherSipIsWorking = false;
        if (isOtherAppServiceRunning()) {
            int SipCallStat = 0;
            ContentResolver contentResolver = context.getContentResolver();
            Uri sipStateImpWeiboUri = null;
            // SORTWARE_TYPE chooses the peer to query: a weibocall build queries the ucc provider,
            // and a ucc build queries the weibocall provider.
            if (UCManagerApp.SORTWARE_TYPE.equals("weibocall")) {
                sipStateImpWeiboUri = Uri
                        .parse("content://com.bellavia.ucc.sipcallstat");
            } else if (UCManagerApp.SORTWARE_TYPE.equals("ucc")) {
                sipStateImpWeiboUri = Uri
                        .parse("content://com.bellavia.weibocall.sipcallstat");
            }
            // Any exception from the update is swallowed and leaves SipCallStat at 0, which reads
            // as not working.
            try {
                SipCallStat = contentResolver.update(
                        sipStateImpWeiboUri, new ContentValues(),
                        null, null);
            } catch (Exception ignored) {

            }
            FileUtil.addLog(
                    UCManagerApp.SORTWARE_TYPE + " check other "
                            + SipCallStat, "DEBUG", CallMgr.class, "CallMgr", null);

            if (UCManagerApp.SORTWARE_TYPE.equals("weibocall")) {
                if (SipCallStat > 0) {
                    ifOtherSipIsWorking = true;
                }
            } else if (UCManagerApp.SORTWARE_TYPE.equals("ucc")) {
                if (SipCallStat > 0) {
                    ifOtherSipIsWorking = true;
                }
            }
        }
        return ifOtherSipIsWorking;
    }

    /**
     * 根据包名检测其他应用是否在工作
     */
    public boolean isOtherAppServiceRunning() {
        // The ActivityManager is looked up once and cached for later calls.
        if (activityManager == null) {
            activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
        }
        try {
            // Only the first 30 running services are inspected, so a peer service that falls
            // outside them is reported as not running.
            List<ActivityManager.RunningServiceInfo> runningServices = activityManager
                    .getRunningServices(30);
            ActivityManager.RunningServiceInfo serinfo;
            for (Iterator<ActivityManager.RunningServiceInfo> iterator = runningServices.iterator(); iterator
                    .hasNext(); ) {
                serinfo = iterator.next();
                // The match is on the exact process name of the peer package; with any other
                // SORTWARE_TYPE nothing matches and the method returns false.
                if (UCManagerApp.SORTWARE_TYPE.equals("weibocall")) {
                    if (serinfo.process.equals("com.bellavia.ucc")) {
                        return true;
                    }
                } else if (UCManagerApp.SORTWARE_TYPE.equals("ucc")) {
                    if (serinfo.process.equals("com.bellavia.weibocall")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while listing services is logged and treated as the peer not running.
            FileUtil.addLog(e.toString(), "ERROR", CallMgr.class, "CallMgr",
                    e);
        }
        return false;

    }

    /**
     * 改变软电话状态
     *
     * @param status
     */
    public void changeSoftPhoneStatus(Boolean status) {
        // The status must be non-null, because unboxing a null Boolean throws
        // NullPointerException. When it is true, an unbound service is bound (registration then
        // follows the stack-started broadcast), and a bound but unregistered one is registered.
        // When it is false, SIP is paused and all accounts are removed.
        if (status) {
            if (sipService == null) {
                bindCallService();
            } else if (!isSoftPhoneRegister) {
                regSoftphone();
            }
        } else {
            System.gc();
            pauseSoftphone(false);
        }
    }

    /**
     * Undoes initMgr() and init(). The telephony listener set in the constructor is left
     * registered, and isSoftPhoneRegister is forced to false without waiting for a broadcast.
     */
    public void deInit() {
        FileUtil.addLog("deInit() ...", "DEBUG", CallMgr.class, "CallMgr", null);
        networkMgr.removeListener(this);

        if (softhphoneRegReceiver != null) {
            context.unregisterReceiver(softhphoneRegReceiver);
            softhphoneRegReceiver = null;
        }

        // Unbinding happens only once the proxy is connected.
        if (sipService != null) {
            context.unbindService(sipSvcConnection);
            sipService = null;
        }

        if (stackStartedReceiver != null) {
            context.unregisterReceiver(stackStartedReceiver);
            stackStartedReceiver = null;
        }


        if (callStateReceiver != null) {
            context.unregisterReceiver(callStateReceiver);
            callStateReceiver = null;
        }
        isSoftPhoneRegister = false;
    }

    /**
     * Receivers are registered before binding so that the SIP_STACK_STARTED broadcast sent after
     * the service starts has a listener. sipService stays null until onServiceConnected, so a
     * second call before the connection completes binds again.
     */
    private void bindCallService() {
        if (sipService == null) {
            if (stackStartedReceiver == null) {
                initReceiver();
            }
            FileUtil.addLog("bindService", "DEBUG", CallMgr.class, "CallMgr", null);

            if (classSipService != null) {
                context.bindService(new Intent(context, classSipService),
                        sipSvcConnection, Context.BIND_AUTO_CREATE);
            } else {
                context.bindService(new Intent(context, SipService.class),
                        sipSvcConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * 注册软电话
     */
    public void regSoftphone() {
        // Does nothing unless a line number exists and the service proxy is connected. The display
        // name is chosen in order: the register display name, then the register phone number, then
        // the line number.
        if (!TextUtils.isEmpty(application.getAccountMgr().getQzLineNumber())
                && !(sipService == null)) {

            final String lineNum = application.getAccountMgr().getQzLineNumber();
            final String pwd = application.getAccountMgr().getQzLinePassword();

            String name;
            if (!TextUtils.isEmpty(application.getAccountMgr()
                    .getQzRegisterDisplayName()))
                name = this.application.getAccountMgr()
                        .getQzRegisterDisplayName();
            else if (!TextUtils.isEmpty(application.getAccountMgr()
                    .getQzRegisterPhoneNumber()))
                name = this.application.getAccountMgr()
                        .getQzRegisterPhoneNumber();
            else
                name = lineNum;
            // Caps the display name by weight: a character that takes 3 bytes in UTF-8 counts 2,
            // and any other counts 1. The cut keeps the character that pushed the total past 80.
            // For example, an 85-character ASCII name reaches 81 at index 80 and is cut to 81
            // characters.
            int size = 0;
            for (int i = 0; i < name.length(); i++) {
                String character = name.substring(i, i + 1);
                int len = 0;
                try {
                    // If the encoding were unsupported, len would stay 0 and the character would
                    // count as 1.
                    len = character.getBytes("utf8").length;
                } catch (UnsupportedEncodingException e1) {
                }
                if (len == 3) {
                    size += 2;
                } else {
                    size++;
                }
                if (size > 80) {
                    name = name.substring(0, i + 1);
                    break;
                }
            }
            final String displayName = name;
            // The proxy is captured now, so the background thread uses this instance even if
            // deInit or a disconnect later clears the field.
            final ISipService service = sipService;

            FileUtil.addLog("regSoftphone, name: " + name + ", lineNum: "
                            + lineNum,
                    "DEBUG", CallMgr.class, "CallMgr", null);
            // The remote calls run on a new thread instead of the caller's. The stack must be
            // resumed before the account is registered, and daemonRunning is cleared first.
            new Thread() {
                @Override
                public void run() {
                    try {
                        SipService.daemonRunning = false;
                        service.sipResume();
                        service.registerAccount(displayName, lineNum, pwd);
                    } catch (RemoteException e) {
                        FileUtil.addLog(e.toString(), "ERROR", CallMgr.class,
                                "CallMgr", e);
                    }
                }
            }.start();
        }
    }

    /**
     * 去注册/注销软电话
     */
    public void pauseSoftphone(boolean isMultipleDeviceLogout) {
        // Unlike regSoftphone, this runs synchronously on the caller's thread. It does not change
        // isSoftPhoneRegister; that flag follows the next registration broadcast.
        if (sipService != null) {
            try {
                FileUtil.addLog("sipService.sipPause().", "DEBUG", CallMgr.class, "CallMgr", null);
                // daemonRunning is set before the pause, mirroring regSoftphone, which clears it
                // before resuming.
                SipService.daemonRunning = true;
                sipService.sipPause();

                // A multiple-device logout takes its own logout path; every other pause removes
                // all accounts.
                if (isMultipleDeviceLogout)
                    sipService.multipleDeviceLogoutAccount();
                else
                    sipService.removeAllAccounts();
            } catch (RemoteException e) {
                FileUtil.addLog(e.toString(), "ERROR", CallMgr.class, "CallMgr", e);
            }
        }
    }


    /**
     * An unknown QzId does nothing. A friend with a non-empty onecall line number is called on
     * that number; otherwise the regular line number is used.
     */
    public void makeCallByCallerQzId(String CallerQzId, Context fromContext) {
        Friend entity = application.getFriendMgr()
                .getFriendByQzId(CallerQzId);
        if (entity != null) {
            if (TextUtils.isEmpty(entity.getOnecallLineNumber())) {
                makeCall(entity.getLineNumber(), entity.getQzId(),
                        entity.getName(), fromContext);
            } else {
                if (!TextUtils.isEmpty(entity.getOnecallLineNumber())) {
                    makeCall(entity.getOnecallLineNumber(), entity.getQzId(),
                            entity.getName(), fromContext);
                }
            }
        }
    }

    public void makeCall(String CalledLineNumber, String CallerQzId,
                         String name, Context fromContext) {
        // Without a network, the network-call screen opens with the string "null" as netWorkType
        // and no call details.
        if (!networkMgr.isNetworkAvailableNow()) {
            Intent intent = new Intent(
            		UCBroadcastConstants.ACTION_WEIBOCALL_MAKE_NETWORK_CALL);
            intent.putExtra("netWorkType", "null");
            fromContext.startActivity(intent);
        } else if (networkMgr.getIs2gNet()) {
            Intent intent = new Intent(
            		UCBroadcastConstants.ACTION_WEIBOCALL_MAKE_NETWORK_CALL);
            intent.putExtra("netWorkType", "2g");
            intent.putExtra("CalledLineNumber", CalledLineNumber);
            intent.putExtra("name", name);
            intent.putExtra("CallerQzId", CallerQzId);
            fromContext.startActivity(intent);
        } else {
            makeCallWithoutNetCheck(CalledLineNumber, CallerQzId, name);
        }
    }

    /**
     * 拨打电话
     *
     * @param CalledLineNumber
     * @param CallerQzId
     * @param name
     */
    public void makeCallWithoutNetCheck(String CalledLineNumber,
                                        String CallerQzId, String name) {
        // An unregistered softphone drops the request with no feedback; an active GSM call shows a
        // toast instead of dialling.
        if (isSoftPhoneRegister) {
            if (isGsmCallIsWorking) {
                Toast.makeText(application,
                        R.string.isGsmCallIsWorking,
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(
                        UCBroadcastConstants.ACTION_WEIBOCALL_MAKE_SIP_CALL);
                intent.putExtra("name", name);
                // The number is turned into a SIP URI, so "8001" becomes "sip:8001".
                intent.putExtra("number", "sip:" + CalledLineNumber);
                String weiboUid;
                String weiboType;

                // A UCC account with a user id takes priority: qyname "q1" and userid "42" give
                // weiboUid "q1.42" with type "ucms". Otherwise the Sina uid is used with type
                // "sina", and if that is empty, the address-book uid is used with type "addr".
                UCCAccount uccAccount = application.getAccountMgr().getUCCAccount();
                if (uccAccount != null && !TextUtils.isEmpty(uccAccount.userid)) {
                    weiboUid = uccAccount.qyname + "." + uccAccount.userid;
                    weiboType = "ucms";
                } else {
                    weiboUid = application.getAccountMgr()
                            .getQzSinaWeiboUid();
                    weiboType = "sina";
                    if (TextUtils.isEmpty(weiboUid)) {
                        weiboUid = application.getAccountMgr().getQzAddrUid();
                        weiboType = "addr";
                    }
                }
                intent.putExtra("weiboType", weiboType);
                intent.putExtra("weiboUid", weiboUid);
                // The call is placed by broadcasting the request, not by calling sipService
                // directly.
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * 发送Dtmf
     *
     * @param callId
     * @param dtmf
     */
    public boolean sendDtmf(int callId, int dtmf) {
        // Returns true only when the remote call completes; an unbound service or a
        // RemoteException yields false.
        if (sipService != null) {
            try {
                sipService.sendDtmf(callId, dtmf);
                return true;
            } catch (RemoteException e) {
                FileUtil.addLog(e.getMessage(), "ERROR", CallMgr.class, "CallMgr", e);
            }
        }
        return false;
    }

    public ISipService getSipService() {
        return sipService;
    }

    /**
     * Replaces the proxy without binding; every later null check here then relies on this value.
     */
    public void setSipService(ISipService sipService) {
        this.sipService = sipService;
    }

    public Boolean getIsSoftPhoneRegister() {
        return isSoftPhoneRegister;
    }

    /**
     * Overrides the flag only until the next registration-changed broadcast.
     */
    public void setIsSoftPhoneRegister(Boolean isSoftPhoneRegister) {
        this.isSoftPhoneRegister = isSoftPhoneRegister;
    }

    public Boolean getIsWakeupForIncomingcall() {
        return isWakeupForIncomingcall;
    }

    /**
     * Setting this before an incoming-call wake-up keeps the next background registration from
     * being paused.
     */
    public void setIsWakeupForIncomingcall(Boolean isWakeupForIncomingcall) {
        this.isWakeupForIncomingcall = isWakeupForIncomingcall;
    }

    public Boolean getIsSendClientStartupInfo() {
        return isSendClientStartupInfo;
    }

    public void setIsSendClientStartupInfo(Boolean isSendClientStartupInfo) {
        this.isSendClientStartupInfo = isSendClientStartupInfo;
    }

    /**
     * Acts only while the service proxy is connected. A NETWORK_CHANGED event that is both
     * available and allowed re-registers. An ALLOW_CHANGED event re-registers when allowed and
     * pauses, removing all accounts, when disallowed. Losing the network alone never pauses SIP.
     */
    @Override
    public void onNetworkChangEvent(NetworkManager.NetworkChangedEvent event) {
        if (sipService != null) {
            if (event.eventType == NetworkManager.EVENT_TYPE_NETWORK_CHANGED) {
                if (event.isNetworkAvailable && event.isNetworkAllowed) {
                    FileUtil.addLog(
                            "Network allowed, SipResume manaully.",
                            "DEBUG",
                            CallMgr.class,
                            "CallMgr", null);

                    if (sipService == null) {
                        bindCallService();
                    } else {
                        regSoftphone();
                    }
                }
            } else if (event.eventType == NetworkManager.EVENT_TYPE_ALLOW_CHANGED) {
                if (event.isNetworkAllowed) {
                    FileUtil.addLog(
                            "Network allowed, SipResume manaully.",
                            "DEBUG",
                            CallMgr.class,
                            "CallMgr", null);

                    if (sipService == null) {
                        bindCallService();
                    } else {
                        regSoftphone();
                    }
                } else {
                    pauseSoftphone(false);
                }
            }
        }
    }

    /**
     * The RINGING state leaves isGsmCallIsWorking unchanged, so an unanswered incoming GSM call
     * does not block SIP calls.
     */
    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    isGsmCallIsWorking = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    isGsmCallIsWorking = true;
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    public Boolean getIsGsmCallIsWorking() {
        return isGsmCallIsWorking;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    /**
     * Overwritten by the next SIP_CALL_CHANGED broadcast.
     */
    public void setCallInfo(CallInfo callInfo) {
        this.callInfo = callInfo;
    }

    /**
     * Only one listener is kept; setting null stops UI forwarding, but callInfo is still updated.
     */
    public void setListener(CallInfoListener listener) {
        this.listener = listener;
    }
}
