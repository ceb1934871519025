// Stand-in for Smack 3's org.jivesoftware.smack.PacketListener (the app's modified Smack).
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

public interface PacketListener {
	void processPacket(Packet packet);
}
