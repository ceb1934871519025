// Stand-in for Smack 3's org.jivesoftware.smack.filter.PacketTypeFilter (the app's modified Smack).
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/** Accepts packets of the given class or its subclasses. */
public class PacketTypeFilter implements PacketFilter {
	private final Class<?> packetType;

	/**
	 * Takes any class; Smack rejects non-Packet classes.
	 */
	public PacketTypeFilter(Class<?> packetType) {
		this.packetType = packetType;
	}

	@Override
	public boolean accept(Packet packet) {
		return packetType.isInstance(packet);
	}
}
