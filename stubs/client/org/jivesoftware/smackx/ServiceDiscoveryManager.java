// Stand-in for Smack 3's org.jivesoftware.smackx.ServiceDiscoveryManager (the app's modified Smack).
package org.jivesoftware.smackx;

import org.jivesoftware.smack.XMPPConnection;

/** The app only makes one for its connection; nothing here asks or answers service discovery. */
public class ServiceDiscoveryManager {

	public ServiceDiscoveryManager(XMPPConnection connection) {
	}
}
