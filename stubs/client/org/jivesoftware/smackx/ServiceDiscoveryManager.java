// Stand-in for Smack 3's org.jivesoftware.smackx.ServiceDiscoveryManager (the app's modified Smack).
package org.jivesoftware.smackx;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

/** Answers disco#info requests on its connection with the client identity and its one feature. */
public class ServiceDiscoveryManager {
	private static final String NAMESPACE = "http://jabber.org/protocol/disco#info";

	public ServiceDiscoveryManager(final XMPPConnection connection) {
		ProviderManager.getInstance().addIQProvider("query", NAMESPACE, new IQProvider() {
			@Override
			public IQ parseIQ(XmlPullParser parser) throws Exception {
				int depth = parser.getDepth();
				while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
					// the request's content is not needed
				}
				return new DiscoverInfo("");
			}
		});
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				DiscoverInfo request = (DiscoverInfo) packet;
				if (request.getType() != IQ.Type.GET) {
					return;
				}
				DiscoverInfo answer = new DiscoverInfo("<identity category='client' type='phone'/><feature var='"
						+ NAMESPACE + "'/>");
				answer.setType(IQ.Type.RESULT);
				answer.setPacketID(request.getPacketID());
				answer.setTo(request.getFrom());
				connection.sendPacket(answer);
			}
		}, new PacketTypeFilter(DiscoverInfo.class));
	}

	static class DiscoverInfo extends IQ {
		private final String content;

		DiscoverInfo(String content) {
			this.content = content;
		}

		@Override
		public String getChildElementXML() {
			return "<query xmlns='" + NAMESPACE + "'>" + content + "</query>";
		}
	}
}
