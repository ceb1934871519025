// Stand-in for Smack 3's org.jivesoftware.smack.filter.PacketFilter (the app's modified Smack).
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public interface PacketFilter {
	boolean accept(Packet packet);
}
