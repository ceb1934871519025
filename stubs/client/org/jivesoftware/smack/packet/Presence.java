// Stand-in for Smack 3's org.jivesoftware.smack.packet.Presence (the app's modified Smack, with the push flag and server id).
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

public class Presence extends Packet {

	public enum Type {
		available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error;

		public static Type fromString(String name) {
			if (name == null) {
				return available;
			}
			try {
				return Type.valueOf(name);
			} catch (IllegalArgumentException e) {
				return available;
			}
		}
	}

	private Type type;
	private Boolean isPush;
	private String serverId;

	public Presence(Type type) {
		// A null type is kept, and toXML then writes type='null'; Smack's setType, which its
		// constructor calls, throws NullPointerException on null.
		this.type = type;
	}

	/**
	 * isPush asks the server for the friends' presences; serverId is the last message server id
	 * seen, so the server sends only newer stored messages.
	 */
	public Presence(Type type, Boolean isPush, String serverId) {
		this.type = type;
		this.isPush = isPush;
		this.serverId = serverId;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Boolean isPush() {
		return isPush;
	}

	public String getServerId() {
		return serverId;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder("<presence");
		sb.append(getAddressAttributes());
		if (type != Type.available) {
			sb.append(" type='").append(type).append("'");
		}
		if (isPush != null) {
			sb.append(" push='").append(isPush.booleanValue()).append("'");
		}
		if (serverId != null && serverId.length() > 0) {
			sb.append(" serverid='").append(StringUtils.escapeForXML(serverId)).append("'");
		}
		String ext = getExtensionsXML();
		if (ext.length() == 0) {
			sb.append("/>");
		} else {
			sb.append(">").append(ext).append("</presence>");
		}
		return sb.toString();
	}
}
