// Stand-in for Smack 3's org.jivesoftware.smack.provider.PacketExtensionProvider (the app's modified Smack).
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParser;

/** Called on the extension's start tag; must return on its end tag. */
public interface PacketExtensionProvider {
	PacketExtension parseExtension(XmlPullParser parser) throws Exception;
}
