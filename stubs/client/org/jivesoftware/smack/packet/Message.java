// Stand-in for Smack 3's org.jivesoftware.smack.packet.Message (the app's modified Smack, with getStamp and getServerId).
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

public class Message extends Packet {

	public enum Type {
		normal, chat, groupchat, headline, error;

		public static Type fromString(String name) {
			if (name == null) {
				return normal;
			}
			try {
				return Type.valueOf(name);
			} catch (IllegalArgumentException e) {
				return normal;
			}
		}
	}

	private Type type = Type.normal;
	private String body;
	private String stamp;
	private String serverId;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		// Null is stored as is; Smack's setType throws IllegalArgumentException on null.
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** The delay stamp of a stored message ("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), or null. */
	public String getStamp() {
		return stamp;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	/** The serverid attribute the server puts on every message it delivers, or null. */
	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder("<message");
		sb.append(getAddressAttributes());
		if (type != Type.normal) {
			sb.append(" type='").append(type).append("'");
		}
		sb.append(">");
		if (body != null) {
			sb.append("<body>").append(StringUtils.escapeForXML(body)).append("</body>");
		}
		sb.append(getExtensionsXML());
		sb.append("</message>");
		return sb.toString();
	}
}
