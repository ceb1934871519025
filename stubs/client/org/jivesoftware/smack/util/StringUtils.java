// Stand-in for Smack 3's org.jivesoftware.smack.util.StringUtils (the app's modified Smack).
package org.jivesoftware.smack.util;

/** JID parts ("name@server/resource") and XML escaping. */
public class StringUtils {

	/** The part after the first "/", or "" when there is none. */
	public static String parseResource(String address) {
		if (address == null) {
			return null;
		}
		int slash = address.indexOf('/');
		if (slash < 0) {
			return "";
		}
		return address.substring(slash + 1);
	}

	/** The part after the last "@" and before the resource. */
	public static String parseServer(String address) {
		if (address == null) {
			return null;
		}
		int at = address.lastIndexOf('@');
		int slash = address.indexOf('/');
		if (slash > 0 && slash > at) {
			return address.substring(at + 1, slash);
		}
		return address.substring(at + 1);
	}

	/** The address without its resource. */
	public static String parseBareAddress(String address) {
		if (address == null) {
			return null;
		}
		int slash = address.indexOf('/');
		if (slash < 0) {
			return address;
		}
		return address.substring(0, slash);
	}

	public static String escapeForXML(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
