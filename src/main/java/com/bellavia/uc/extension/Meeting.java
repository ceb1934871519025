package com.bellavia.uc.extension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Conference request to the call manager "cm@<domain>": the members to call. The answer has the
 * same members, each with status "online" or "offline".
 */
public class Meeting extends IQ {
	public static final String ELEMENT = "meeting";
	public static final String NAMESPACE = "uc.bellavia-net.com/meeting";

	private final List<Member> members = new ArrayList<Member>();

	public Meeting() {
		setType(IQ.Type.SET);
	}

	public void addMember(Member member) {
		members.add(member);
	}

	public Iterator<Member> getMembers() {
		return members.iterator();
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(ELEMENT).append(" xmlns='").append(NAMESPACE).append("'>");
		for (Member m : members) {
			sb.append("<member jid='").append(StringUtils.escapeForXML(m.getJid())).append("'");
			if (m.getStatus() != null) {
				sb.append(" status='").append(StringUtils.escapeForXML(m.getStatus())).append("'");
			}
			sb.append("/>");
		}
		sb.append("</").append(ELEMENT).append(">");
		return sb.toString();
	}

	public static class Member {
		private String jid;
		private String status;

		public Member(String jid) {
			this.jid = jid;
		}

		public String getJid() {
			return jid;
		}

		public void setJid(String jid) {
			this.jid = jid;
		}

		/** "online" or "offline" in the server's answer; null in a request. */
		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}

	/** Reads <meeting><member jid='' status=''/>...</meeting>. */
	public static class Provider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			Meeting meeting = new Meeting();
			int depth = parser.getDepth();
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG && "member".equals(parser.getName())) {
					Member member = new Member(parser.getAttributeValue(null, "jid"));
					member.setStatus(parser.getAttributeValue(null, "status"));
					meeting.addMember(member);
				} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
					return meeting;
				} else if (event == XmlPullParser.END_DOCUMENT) {
					return meeting;
				}
			}
		}
	}
}
