/*
 * Binder interface for controlling the SIP service: pause and resume, account registration and
 * removal, and per-call controls keyed by the engine's int call id. The Stub implements no
 * transaction handling. Calls therefore reach it only as direct Java calls on the object that
 * queryLocalInterface returns.
 */
package com.bellavia.softphone.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The SIP service's interface. The service runs in the app's process, so the binder is always
 * local and asInterface hands back the service's own Stub.
 */
public interface ISipService extends IInterface {

	void sipResume() throws RemoteException;

	void sipPause() throws RemoteException;

	void registerAccount(String displayName, String lineNumber, String password) throws RemoteException;

	/** Drops the line because the account has logged in on another device. */
	void multipleDeviceLogoutAccount() throws RemoteException;

	void removeAllAccounts() throws RemoteException;

	/** keyCode is a KeyEvent code: KEYCODE_0..9, STAR or POUND. */
	void sendDtmf(int callId, int keyCode) throws RemoteException;

	void answer(int callId) throws RemoteException;

	/** Hangs up, cancels or declines the call. */
	void hangup(int callId) throws RemoteException;

	void setHold(int callId, boolean hold) throws RemoteException;

	public static abstract class Stub extends Binder implements ISipService {
		private static final String DESCRIPTOR = "com.bellavia.softphone.service.ISipService";

		public Stub() {
			// attachInterface registers this object under DESCRIPTOR, which is what
			// queryLocalInterface in asInterface later finds.
			attachInterface(this, DESCRIPTOR);
		}

		public static ISipService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// For a binder from another process queryLocalInterface returns null, so asInterface
			// returns null in that case as well.
			return (ISipService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
