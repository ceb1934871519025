/*
 * Broadcasts network-state events to registered listeners. init registers a connectivity receiver
 * on the application. Each broadcast, or each call to networkInfoUpdate, builds one event with
 * freshly queried availability, permission and 2G flags and passes it to every listener. deInit
 * unregisters the receiver, while listeners stay registered until removed.
 */
package com.bellavia.uc.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.constant.WeiBoCallConstants;
import com.bellavia.util.NetworkStateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Network state for the managers and screens. The state itself comes from NetworkStateUtil;
 * this class adds the listeners and the connectivity receiver.
 */
public class NetworkManager {

	/** Event types: 1 = the "allow mobile data" setting was re-read, 2 = connectivity changed. */
	public static final int EVENT_TYPE_ALLOW_CHANGED = 1;
	public static final int EVENT_TYPE_NETWORK_CHANGED = 2;

	public interface NetworkChangeEventListener {
		public void onNetworkChangEvent(NetworkChangedEvent event);
	}

	public static class NetworkChangedEvent {
		public int eventType;
		public boolean isNetworkAvailable;
		public boolean isNetworkAllowed;
		/** True on a 2G mobile network. */
		public boolean is2hNet;
	}

	UCManagerApp application;
	private List<NetworkChangeEventListener> listeners = new ArrayList<NetworkChangeEventListener>();
	private BroadcastReceiver connectivityReceiver;

	public NetworkManager(UCManagerApp application) {
		this.application = application;
	}

	/**
	 * Starts watching connectivity; each change is reported to the listeners as event type 2.
	 */
	public void init() {
		// The null check makes repeated init calls register only one receiver; deInit resets it so
		// init can register again.
		if (connectivityReceiver == null) {
			connectivityReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A receiver registered this way runs on the main thread, so listeners are
					// called there too.
					fireEvent(EVENT_TYPE_NETWORK_CHANGED);
				}
			};
			application.registerReceiver(connectivityReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public void deInit() {
		if (connectivityReceiver != null) {
			application.unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}

	public void addListener(NetworkChangeEventListener listener) {
		// Adding the same listener twice has no effect, so it is told once per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(NetworkChangeEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Called after the "allow mobile data" setting changed; reported as event type 1.
	 */
	public void networkInfoUpdate() {
		fireEvent(EVENT_TYPE_ALLOW_CHANGED);
	}

	public boolean isNetworkAvailableNow() {
		return NetworkStateUtil.isConnectNetwork(application);
	}

	/**
	 * False without a network, and on mobile data while qzIfAllowBaseNetwork is off.
	 */
	public boolean isNetworkAllowedNow() {
		return NetworkStateUtil.getNetTypeState(application) != WeiBoCallConstants.NET_UNABLE;
	}

	public boolean getIs2gNet() {
		return NetworkStateUtil.getNetTypeState(application) == WeiBoCallConstants.NET_TYPE_MOBILE_2G;
	}

	/**
	 * ConnectivityManager type of the active network (TYPE_MOBILE, TYPE_WIFI...), -1 without one.
	 */
	public int getCurrNetworkType() {
		// Reads ConnectivityManager directly, so the result ignores the mobile-data setting that
		// isNetworkAllowedNow applies.
		ConnectivityManager connectivity = (ConnectivityManager) application
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null) {
			return -1;
		}
		return info.getType();
	}

	private void fireEvent(int eventType) {
		NetworkChangedEvent event = new NetworkChangedEvent();
		event.eventType = eventType;
		// The values are queried when the event fires, not taken from the broadcast intent, so
		// type 1 and type 2 events carry the same kind of data.
		event.isNetworkAvailable = isNetworkAvailableNow();
		event.isNetworkAllowed = isNetworkAllowedNow();
		event.is2hNet = getIs2gNet();
		// A copy, since a listener may remove itself while being told.
		for (NetworkChangeEventListener listener : new ArrayList<NetworkChangeEventListener>(listeners)) {
			listener.onNetworkChangEvent(event);
		}
	}
}
