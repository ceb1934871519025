// Stand-in for Smack 3's org.jivesoftware.smack.packet.Packet (the app's modified Smack).
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.util.StringUtils;

/** Base of message, presence and IQ stanzas: id, to, from and extensions. */
public abstract class Packet {
	private static final String prefix = Integer.toString(new Random().nextInt(90000) + 10000) + "-";
	private static long id = 0;

	private String packetID;
	private String to;
	private String from;
	private final List<PacketExtension> extensions = new ArrayList<PacketExtension>();

	private static synchronized String nextID() {
		return prefix + (id++);
	}

	public String getPacketID() {
		if (packetID == null) {
			packetID = nextID();
		}
		return packetID;
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public synchronized void addExtension(PacketExtension extension) {
		extensions.add(extension);
	}

	/** The first extension with this element name and namespace, or null. */
	public synchronized PacketExtension getExtension(String elementName, String namespace) {
		for (PacketExtension ext : extensions) {
			// A null element name matches nothing here, while Smack's getExtension treats it as
			// matching any name.
			if (ext.getElementName().equals(elementName) && ext.getNamespace().equals(namespace)) {
				return ext;
			}
		}
		return null;
	}

	protected synchronized String getExtensionsXML() {
		StringBuilder sb = new StringBuilder();
		for (PacketExtension ext : extensions) {
			sb.append(ext.toXML());
		}
		return sb.toString();
	}

	/** id, to and from as attributes, each with a leading space. */
	protected String getAddressAttributes() {
		StringBuilder sb = new StringBuilder();
		sb.append(" id='").append(StringUtils.escapeForXML(getPacketID())).append("'");
		if (to != null) {
			sb.append(" to='").append(StringUtils.escapeForXML(to)).append("'");
		}
		if (from != null) {
			sb.append(" from='").append(StringUtils.escapeForXML(from)).append("'");
		}
		return sb.toString();
	}

	public abstract String toXML();
}
