// Stand-in for Smack 3's org.jivesoftware.smack.packet.IQ (the app's modified Smack).
package org.jivesoftware.smack.packet;

public abstract class IQ extends Packet {

	public static class Type {
		public static final Type GET = new Type("get");
		public static final Type SET = new Type("set");
		public static final Type RESULT = new Type("result");
		public static final Type ERROR = new Type("error");

		private final String value;

		private Type(String value) {
			this.value = value;
		}

		public static Type fromString(String type) {
			if (type == null) {
				return null;
			}
			type = type.toLowerCase();
			if (GET.value.equals(type)) {
				return GET;
			} else if (SET.value.equals(type)) {
				return SET;
			} else if (RESULT.value.equals(type)) {
				return RESULT;
			} else if (ERROR.value.equals(type)) {
				return ERROR;
			}
			return null;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	private Type type = Type.GET;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = (type == null) ? Type.GET : type;
	}

	/** The child element as XML, or null for none. */
	public abstract String getChildElementXML();

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder("<iq");
		sb.append(getAddressAttributes());
		sb.append(" type='").append(type).append("'>");
		String child = getChildElementXML();
		if (child != null) {
			sb.append(child);
		}
		sb.append(getExtensionsXML());
		sb.append("</iq>");
		return sb.toString();
	}

	/** An empty result answering the request: same id, sent back to its sender. */
	public static IQ createResultIQ(IQ request) {
		// No type check here, unlike Smack, which throws IllegalArgumentException unless the
		// request is get or set; the result's from is also not set to the request's to.
		IQ result = new IQ() {
			@Override
			public String getChildElementXML() {
				return null;
			}
		};
		result.setType(Type.RESULT);
		result.setPacketID(request.getPacketID());
		result.setTo(request.getFrom());
		return result;
	}
}
