// Stand-in for Smack 3's org.jivesoftware.smack.packet.PacketExtension (the app's modified Smack).
package org.jivesoftware.smack.packet;

public interface PacketExtension {
	String getElementName();

	String getNamespace();

	String toXML();
}
