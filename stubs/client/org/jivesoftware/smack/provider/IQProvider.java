// Stand-in for Smack 3's org.jivesoftware.smack.provider.IQProvider (the app's modified Smack).
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

/** Called on the IQ's child start tag; must return on that child's end tag. */
public interface IQProvider {
	IQ parseIQ(XmlPullParser parser) throws Exception;
}
