/*
 * Registers the meeting IQ, file extension and geoloc IQ providers with Smack's shared
 * ProviderManager, then returns a connection configured for host and port. The caller still has to
 * connect and log in. The providers are global, so every call registers the same three again; ctx
 * is not used.
 */
package com.bellavia.uc.module.chatclient;

import android.content.Context;

import com.bellavia.uc.extension.FileExtension;
import com.bellavia.uc.extension.Meeting;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.provider.GeoProvider;

/** Builds an unconnected chat-server connection and registers the app's stanza providers. */
public class XMPPConnectionUtil {

	public XMPPConnectionUtil() {
	}

	public XMPPConnection getConnection(String host, int port, Context ctx) {
		ProviderManager pm = ProviderManager.getInstance();
		pm.addIQProvider(Meeting.ELEMENT, Meeting.NAMESPACE, new Meeting.Provider());
		pm.addExtensionProvider(FileExtension.ELEMENT, FileExtension.NAMESPACE, new FileExtension.Provider());
		pm.addIQProvider("geoloc", "http://jabber.org/protocol/geoloc", new GeoProvider());
		return new XMPPConnection(new ConnectionConfiguration(host, port));
	}
}
