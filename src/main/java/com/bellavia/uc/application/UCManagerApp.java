/*
 * Application object that acts as the registry of the app's managers. Each getter is synchronized
 * and creates its manager on first call, so every component shares one instance. onCreate sets up
 * broadcast action names and logging before any other manager is used. It also keeps small
 * app-wide state: friend online flags, cached placeholder bitmaps and the visible-activity flag.
 * Notification setup is forwarded to NotificationMgr.
 */
package com.bellavia.uc.application;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bellavia.softphone.constant.ConstantSoftphone;
import com.bellavia.uc.R;
import com.bellavia.uc.constant.UCBroadcastConstants;
import com.bellavia.uc.manager.CallMgr;
import com.bellavia.uc.manager.CalllogMgr;
import com.bellavia.uc.manager.ChatClient;
import com.bellavia.uc.manager.ContactMgr;
import com.bellavia.uc.manager.FriendMgr;
import com.bellavia.uc.manager.HttpMgr;
import com.bellavia.uc.manager.MessageMgr;
import com.bellavia.uc.manager.NetworkManager;
import com.bellavia.uc.manager.NotificationMgr;
import com.bellavia.uc.manager.ProfileImageMgr;
import com.bellavia.uc.manager.QzAccountMgr;
import com.bellavia.uc.manager.SinaUserMgr;
import com.bellavia.util.FileUtil;
import com.bellavia.util.ImageUtil;

import java.text.Collator;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Application base of every build: holds one instance of each manager, created on first use, and
 * the app-wide flags.
 */
public class UCManagerApp extends Application {

	// Build type, "weibocall" or "ucc"; set by the build's application class before onCreate.
	public static String SORTWARE_TYPE = "weibocall";

	// Orders names in the contact lists.
	public static Collator collator = Collator.getInstance(Locale.CHINA);

	// Tab shown in HomeActivity (0 records, 1 contacts, 2 friends, 3 messages, 4 more).
	public int HomeActivityTabNum = 0;

	/**
	 * Each manager stays null until its getter is first called and is then kept for the life of
	 * the application.
	 */
	private QzAccountMgr accountMgr;
	private FriendMgr friendMgr;
	private MessageMgr messageMgr;
	private CallMgr callMgr;
	private CalllogMgr calllogMgr;
	private ContactMgr contactMgr;
	private NetworkManager networkMgr;
	private NotificationMgr notificationMgr;
	private HttpMgr httpMgr;
	private SinaUserMgr sinaUserMgr;
	private ProfileImageMgr profileImageMgr;
	private ChatClient chatClient;

	// Online flag of each friend by qzId, written by the chat layer.
	private Map<String, Boolean> statusMap = Collections
			.synchronizedMap(new HashMap<String, Boolean>());

	private Bitmap defaultBitmap;
	private Bitmap defaultDetailBitmap;
	private boolean activityShowing = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Before any manager registers a receiver for these actions.
		UCBroadcastConstants.init(getPackageName());
		// The account manager first: FileUtil's logging reads it once managerApp is set.
		getAccountMgr();
		// Passes this object to FileUtil only after the account manager exists.
		FileUtil.setManagerApp(this);
	}

	/**
	 * Synchronization ensures two threads calling for the first time get the same instance. Every
	 * manager receives this application in its constructor.
	 */
	public synchronized QzAccountMgr getAccountMgr() {
		if (accountMgr == null) {
			accountMgr = new QzAccountMgr(this);
		}
		return accountMgr;
	}

	public synchronized FriendMgr getFriendMgr() {
		if (friendMgr == null) {
			friendMgr = new FriendMgr(this);
		}
		return friendMgr;
	}

	public synchronized MessageMgr getMessageMgr() {
		if (messageMgr == null) {
			messageMgr = new MessageMgr(this);
		}
		return messageMgr;
	}

	/**
	 * SipService and InCallActivity both reach the one CallMgr through this getter.
	 */
	public synchronized CallMgr getCallMgr() {
		if (callMgr == null) {
			callMgr = new CallMgr(this);
		}
		return callMgr;
	}

	public synchronized CalllogMgr getCalllogMgr() {
		if (calllogMgr == null) {
			calllogMgr = new CalllogMgr(this);
		}
		return calllogMgr;
	}

	public synchronized ContactMgr getContactMgr() {
		if (contactMgr == null) {
			contactMgr = new ContactMgr(this);
		}
		return contactMgr;
	}

	public synchronized NetworkManager getNetworkMgr() {
		if (networkMgr == null) {
			networkMgr = new NetworkManager(this);
		}
		return networkMgr;
	}

	public synchronized NotificationMgr getNotificationMgr() {
		if (notificationMgr == null) {
			notificationMgr = new NotificationMgr(this);
		}
		return notificationMgr;
	}

	public synchronized HttpMgr getHttpMgr() {
		if (httpMgr == null) {
			httpMgr = new HttpMgr(this);
		}
		return httpMgr;
	}

	public synchronized SinaUserMgr getSinaUserMgr() {
		if (sinaUserMgr == null) {
			sinaUserMgr = new SinaUserMgr(this);
		}
		return sinaUserMgr;
	}

	public synchronized ProfileImageMgr getProfileImageMgr() {
		if (profileImageMgr == null) {
			profileImageMgr = new ProfileImageMgr(this);
		}
		return profileImageMgr;
	}

	public synchronized ChatClient getChatClient() {
		if (chatClient == null) {
			chatClient = new ChatClient(this);
		}
		return chatClient;
	}

	/** Starts watching connectivity; called once by the main service. */
	public void initNetworkMgr() {
		// Goes through getNetworkMgr, so the manager is created first if needed; init runs on
		// every call of this method.
		getNetworkMgr().init();
	}

	/** Unknown ids read as offline. */
	public boolean getStatusMapItem(String qzId) {
		// The map is synchronized. An id that was never put reads as false, and so does an
		// explicit false.
		Boolean online = statusMap.get(qzId);
		return online != null && online.booleanValue();
	}

	public void putStatusMapItem(String qzId, Boolean online) {
		// Storing null is allowed and reads back as offline.
		statusMap.put(qzId, online);
	}

	/** Placeholder head of list rows. */
	public Bitmap getDefaultBitmap() {
		if (defaultBitmap == null) {
			// Decoded and rounded with radius 5 on first use, then the same Bitmap is returned to
			// every caller, who all share it.
			defaultBitmap = ImageUtil.createRoundedCornerBitmap(BitmapFactory
					.decodeResource(getResources(), R.drawable.default_contact_head), 5f);
		}
		return defaultBitmap;
	}

	/** Placeholder head of detail screens. */
	public Bitmap getDefaultDetailBitmap() {
		if (defaultDetailBitmap == null) {
			// Same caching as getDefaultBitmap, from the larger detail head image.
			defaultDetailBitmap = ImageUtil.createRoundedCornerBitmap(BitmapFactory
					.decodeResource(getResources(), R.drawable.default_contact_head2), 5f);
		}
		return defaultDetailBitmap;
	}

	public boolean isActivityShowing() {
		return activityShowing;
	}

	public void setActivityShowing(boolean activityShowing) {
		// A plain field with no synchronization.
		this.activityShowing = activityShowing;
	}

	/**
	 * Default log levels until the server's log option says otherwise (see
	 * QzAccountMgr.GetLogLevelTask). Runs inside QzAccountMgr's constructor, so it must not use
	 * getAccountMgr().
	 */
	public void setLogLevel() {
		// In debug mode the SIP level is "4" and the file level 2; otherwise they are "1" and 1.
		// Only static fields are written, so this runs even while QzAccountMgr is being
		// constructed.
		if (ConstantSoftphone.DEBUG_MODE) {
			ConstantSoftphone.SIP_LOG_LEVEL = "4";
			FileUtil.FILE_LOG_LEVEL = 2;
		} else {
			ConstantSoftphone.SIP_LOG_LEVEL = "1";
			FileUtil.FILE_LOG_LEVEL = 1;
		}
	}

	public void setSystemInfo(int systemIco, String systemTitle,
			String systemContentServices, int systemNoCall, int systemNoreadMns) {
		// This and the two setters below go through getNotificationMgr, creating NotificationMgr
		// first if it does not yet exist.
		getNotificationMgr().setSystemInfo(systemIco, systemTitle,
				systemContentServices, systemNoCall, systemNoreadMns);
	}

	public void setHomeActivityclass(Class<?> homeActivityclass) {
		getNotificationMgr().setHomeActivityclass(homeActivityclass);
	}

	public void setIntentActionString(String intentNocallClick,
			String intentNoreadMns, String intentNoreadTabMns) {
		getNotificationMgr().setIntentActionString(intentNocallClick,
				intentNoreadMns, intentNoreadTabMns);
	}

	/** The build's application class stops its main service here. */
	public void stopMainService() {
	}
}
