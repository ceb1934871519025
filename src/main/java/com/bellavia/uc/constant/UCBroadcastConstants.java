package com.bellavia.uc.constant;

/**
 * Broadcast and activity actions of the uc layer. Each holds a suffix until init() prepends the
 * package name, so two builds installed side by side do not hear each other.
 */
public class UCBroadcastConstants {

	protected static String msgPrefix;

	public static String ACTION_FRIEND_STATUS_CHANGED = ".manager.FriendMgr.ACTION_FRIEND_STATUS_CHANGED";

	public static String ACTION_FRIEND_LIST_CHANGED = ".manager.FriendMgr.ACTION_FRIEND_LIST_CHANGED";

	public static String ACTION_SEARCH_FRIEND_LIST_CHANGED = ".manager.FriendMgr.ACTION_SEARCH_FRIEND_LIST_CHANGED";

	public static String ACTION_BROADCAST_HOME_TO_INVITE = ".activity.HomeActivity.ACTION_BROADCAST_HOME_TO_INVITE";

	// Activity action of MakeCallActivity (named in the manifest).
	public static String ACTION_WEIBOCALL_MAKE_NETWORK_CALL = ".action.MAKE_NETWORK_CALL";

	public static String ACTION_WEIBOCALL_MAKE_SIP_CALL = ".service.SipService.MAKE_SIP_CALL";

	public static String ACTION_WEIBOCALL_SIP_STACK_STARTED_STRING = ".service.SipService.SIP_STACK_STARTED";

	public static String ACTION_WEIBOCALL_SIP_REGISTRATION_CHANGED = ".service.SipService.REGISTRATION_CHANGED";

	public static String ACTION_WEIBOCALL_SIP_CALL_CHANGED = ".service.SipService.CALL_CHANGED";

	// Activity action of InCallActivity (named in the manifest).
	public static String ACTION_WEIBOCALL_SIP_CALL_UI = ".action.SIP_CALL_UI";

	/**
	 * Prepends the prefix once; a second call with the same prefix (a new Application in the same
	 * process) changes nothing.
	 */
	public static void init(String msgPrefix) {
		if (msgPrefix.equals(UCBroadcastConstants.msgPrefix)) {
			return;
		}
		UCBroadcastConstants.msgPrefix = msgPrefix;
		ACTION_FRIEND_STATUS_CHANGED = msgPrefix + ACTION_FRIEND_STATUS_CHANGED;
		ACTION_FRIEND_LIST_CHANGED = msgPrefix + ACTION_FRIEND_LIST_CHANGED;
		ACTION_SEARCH_FRIEND_LIST_CHANGED = msgPrefix + ACTION_SEARCH_FRIEND_LIST_CHANGED;
		ACTION_BROADCAST_HOME_TO_INVITE = msgPrefix + ACTION_BROADCAST_HOME_TO_INVITE;
		ACTION_WEIBOCALL_MAKE_NETWORK_CALL = msgPrefix + ACTION_WEIBOCALL_MAKE_NETWORK_CALL;
		ACTION_WEIBOCALL_MAKE_SIP_CALL = msgPrefix + ACTION_WEIBOCALL_MAKE_SIP_CALL;
		ACTION_WEIBOCALL_SIP_STACK_STARTED_STRING = msgPrefix + ACTION_WEIBOCALL_SIP_STACK_STARTED_STRING;
		ACTION_WEIBOCALL_SIP_REGISTRATION_CHANGED = msgPrefix + ACTION_WEIBOCALL_SIP_REGISTRATION_CHANGED;
		ACTION_WEIBOCALL_SIP_CALL_CHANGED = msgPrefix + ACTION_WEIBOCALL_SIP_CALL_CHANGED;
		ACTION_WEIBOCALL_SIP_CALL_UI = msgPrefix + ACTION_WEIBOCALL_SIP_CALL_UI;
	}
}
