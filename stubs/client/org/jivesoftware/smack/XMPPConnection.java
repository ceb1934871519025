// Stand-in for Smack 3's org.jivesoftware.smack.XMPPConnection (the app's modified Smack, with changeLoginInfo).
package org.jivesoftware.smack;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A plain-TCP XMPP client connection: stream, SASL PLAIN, resource bind, session and roster get.
 * A writer thread sends queued stanzas; a reader thread parses the stream and hands packets to
 * the packet listeners (whose filters accept them), and reports a broken stream to the connection
 * listeners.
 */
public class XMPPConnection {
	private static final String TAG = "XMPPConnection";
	private static final int REPLY_TIMEOUT = 10000;
	private static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
	private static final String DELAY_NS = "urn:xmpp:delay";
	/** Queue marker: the writer thread closes the socket when it takes it. */
	private static final String CLOSE = new String("close");

	private final ConnectionConfiguration config;
	private String serviceName;
	private String username;
	private String password;
	private String resource;

	private Socket socket;
	private BlockingQueue<String> queue;
	private volatile boolean connected = false;
	private volatile boolean authenticated = false;
	private boolean done = true;

	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final List<ListenerWrapper> packetListeners = new CopyOnWriteArrayList<ListenerWrapper>();
	private ChatManager chatManager;

	/** Answers the waiting login steps: "features", "sasl" and the ids of awaited IQs. */
	private final Map<String, Object> replies = new HashMap<String, Object>();
	private final Set<String> awaitedIds = new HashSet<String>();

	public XMPPConnection(ConnectionConfiguration config) {
		this.config = config;
		this.serviceName = config.getHost();
	}

	/** Stores the account used by this connection. */
	public void changeLoginInfo(String username, String password, String resource) {
		this.username = username;
		this.password = password;
		this.resource = resource;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	/** The domain from the server's stream header; the configured host before that. */
	public String getServiceName() {
		return serviceName;
	}

	public void addConnectionListener(ConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	/**
	 * Smack 3 throws NullPointerException for a null listener; this stub stores it, and the
	 * failure on dispatch is only logged.
	 */
	public void addPacketListener(PacketListener listener, PacketFilter filter) {
		packetListeners.add(new ListenerWrapper(listener, filter));
	}

	public synchronized ChatManager getChatManager() {
		if (chatManager == null) {
			chatManager = new ChatManager(this);
		}
		return chatManager;
	}

	/** Opens the socket and the stream and waits for the server's stream features. */
	public void connect() throws XMPPException {
		if (connected) {
			return;
		}
		Reader reader;
		Writer writer;
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(config.getHost(), config.getPort()), REPLY_TIMEOUT);
			reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
		} catch (IOException e) {
			closeQuietly(s);
			throw new XMPPException("Could not connect to " + config.getHost() + ":" + config.getPort(), e);
		}
		socket = s;
		queue = new LinkedBlockingQueue<String>();
		synchronized (replies) {
			replies.clear();
			awaitedIds.clear();
			done = false;
			connected = true;
		}
		startWriter(s, writer, queue);
		startReader(reader);
		sendRaw(streamHeader());
		if (await("features") == null) {
			closeOnError(new XMPPException("No stream features from the server"));
			throw new XMPPException("No stream features from the server");
		}
	}

	/** SASL PLAIN, stream restart, resource bind, session and roster get. */
	public void login(String username, String password, String resource) throws XMPPException {
		// Smack 3 throws IllegalStateException when not connected or when already logged in; this
		// stub throws XMPPException for the first case and does not check the second.
		if (!connected) {
			throw new XMPPException("Not connected to server.");
		}
		changeLoginInfo(username, password, resource);
		byte[] plain;
		try {
			plain = ("\0" + username + "\0" + password).getBytes("UTF-8");
		} catch (IOException e) {
			throw new XMPPException("UTF-8 missing", e);
		}
		sendRaw("<auth xmlns='" + SASL_NS + "' mechanism='PLAIN'>"
				+ Base64.encodeToString(plain, Base64.NO_WRAP) + "</auth>");
		Object sasl = await("sasl");
		if (sasl == null) {
			throw new XMPPException("No response from the server.");
		}
		if (!Boolean.TRUE.equals(sasl)) {
			throw new XMPPException("SASL authentication failed");
		}
		sendRaw(streamHeader());
		if (await("features") == null) {
			throw new XMPPException("No stream features after authentication");
		}
		String res = (resource == null) ? "" : "<resource>" + StringUtils.escapeForXML(resource) + "</resource>";
		checkResult(sendAndAwait("bind_1", "<iq type='set' id='bind_1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>"
				+ res + "</bind></iq>"), "bind");
		checkResult(sendAndAwait("sess_1", "<iq type='set' id='sess_1'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>"),
				"session");
		checkResult(sendAndAwait("roster_1", "<iq type='get' id='roster_1'><query xmlns='jabber:iq:roster'/></iq>"),
				"roster");
		// Smack 3 sends an available presence after login by default; this stub sends no presence
		// here.
		authenticated = true;
	}

	public void sendPacket(Packet packet) {
		if (!connected) {
			throw new IllegalStateException("Not connected to server.");
		}
		sendRaw(packet.toXML());
	}

	/** Sends unavailable presence and closes the stream; the connection listeners get connectionClosed. */
	public void disconnect() {
		if (!connected) {
			return;
		}
		sendRaw(new Presence(Presence.Type.unavailable).toXML());
		sendRaw("</stream:stream>");
		queue.offer(CLOSE);
		if (markDone()) {
			for (ConnectionListener listener : connectionListeners) {
				listener.connectionClosed();
			}
		}
	}

	private String streamHeader() {
		return "<stream:stream to='" + StringUtils.escapeForXML(config.getHost())
				+ "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
	}

	private void sendRaw(String xml) {
		queue.offer(xml);
	}

	private IQ sendAndAwait(String id, String xml) {
		synchronized (replies) {
			awaitedIds.add(id);
		}
		sendRaw(xml);
		IQ result = (IQ) await(id);
		synchronized (replies) {
			awaitedIds.remove(id);
		}
		return result;
	}

	private static void checkResult(IQ result, String step) throws XMPPException {
		if (result == null) {
			throw new XMPPException("No response from the server to " + step);
		}
		if (result.getType() != IQ.Type.RESULT) {
			throw new XMPPException("The server refused " + step);
		}
	}

	/** Waits for the reader's answer under this key; null on timeout or a closed connection. */
	private Object await(String key) {
		long end = System.currentTimeMillis() + REPLY_TIMEOUT;
		synchronized (replies) {
			while (!replies.containsKey(key) && !done) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				try {
					replies.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			return replies.remove(key);
		}
	}

	private void reply(String key, Object value) {
		synchronized (replies) {
			replies.put(key, value);
			replies.notifyAll();
		}
	}

	/** True for the caller that ends the connection; later callers get false. */
	private boolean markDone() {
		synchronized (replies) {
			if (done) {
				return false;
			}
			done = true;
			connected = false;
			authenticated = false;
			replies.notifyAll();
			return true;
		}
	}

	/**
	 * Smack 3's reconnection manager would then try again and report through reconnectingIn and
	 * the other reconnection callbacks; this stub never calls those and stays closed.
	 */
	private void closeOnError(Exception e) {
		if (!markDone()) {
			return;
		}
		closeQuietly(socket);
		queue.offer(CLOSE);
		for (ConnectionListener listener : connectionListeners) {
			listener.connectionClosedOnError(e);
		}
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void startWriter(final Socket s, final Writer writer, final BlockingQueue<String> q) {
		Thread t = new Thread("XMPP writer") {
			@Override
			public void run() {
				try {
					while (true) {
						String xml = q.take();
						if (xml == CLOSE) {
							break;
						}
						writer.write(xml);
						writer.flush();
					}
				} catch (IOException e) {
					closeOnError(e);
				} catch (InterruptedException e) {
					// stop
				}
				closeQuietly(s);
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void startReader(final Reader reader) {
		Thread t = new Thread("XMPP reader") {
			@Override
			public void run() {
				try {
					readStream(reader);
				} catch (Exception e) {
					closeOnError(e);
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private static XmlPullParser newParser(Reader reader) throws XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(reader);
		return parser;
	}

	private void readStream(Reader reader) throws Exception {
		XmlPullParser parser = newParser(reader);
		int event = parser.getEventType();
		while (connected) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (parser.getDepth() == 1) {
					String from = parser.getAttributeValue(null, "from");
					if ("stream".equals(name) && from != null) {
						serviceName = from;
					}
				} else if ("message".equals(name)) {
					dispatch(parseMessage(parser));
				} else if ("presence".equals(name)) {
					dispatch(parsePresence(parser));
				} else if ("iq".equals(name)) {
					handleIQ(parseIQ(parser));
				} else if ("features".equals(name)) {
					skip(parser);
					reply("features", Boolean.TRUE);
				} else if ("success".equals(name) && SASL_NS.equals(parser.getNamespace())) {
					skip(parser);
					// The server starts a new stream after success, so a new parser reads it.
					parser = newParser(reader);
					reply("sasl", Boolean.TRUE);
				} else if ("failure".equals(name) && SASL_NS.equals(parser.getNamespace())) {
					skip(parser);
					reply("sasl", Boolean.FALSE);
				} else if ("error".equals(name)) {
					throw new XMPPException("Stream error from the server");
				} else {
					skip(parser);
				}
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
				// The server closed the stream.
				disconnect();
				return;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("The stream ended");
			}
			event = parser.next();
		}
	}

	/**
	 * Listeners run on the reader thread here, unlike Smack 3, which hands them to a separate
	 * executor, so a slow listener holds up reading the stream.
	 */
	private void dispatch(Packet packet) {
		for (ListenerWrapper wrapper : packetListeners) {
			if (wrapper.filter == null || wrapper.filter.accept(packet)) {
				try {
					wrapper.listener.processPacket(packet);
				} catch (RuntimeException e) {
					// A failing listener must not stop the reader.
					Log.e(TAG, "packet listener failed", e);
				}
			}
		}
	}

	private void handleIQ(IQ iq) {
		IQ.Type type = iq.getType();
		if (type == IQ.Type.RESULT || type == IQ.Type.ERROR) {
			synchronized (replies) {
				if (awaitedIds.contains(iq.getPacketID())) {
					reply(iq.getPacketID(), iq);
				}
			}
		}
		dispatch(iq);
		// A request with no provider for its child gets an empty result.
		if (iq instanceof PlainIQ && (type == IQ.Type.GET || type == IQ.Type.SET) && connected) {
			sendPacket(IQ.createResultIQ(iq));
		}
	}

	private static String attr(XmlPullParser parser, String name) {
		return parser.getAttributeValue(null, name);
	}

	private static int nextEvent(XmlPullParser parser) throws XmlPullParserException, IOException {
		int event = parser.next();
		if (event == XmlPullParser.END_DOCUMENT) {
			throw new IOException("The stream ended inside a stanza");
		}
		return event;
	}

	/** From a start tag to its end tag. */
	private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		int depth = parser.getDepth();
		while (!(nextEvent(parser) == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			// skip
		}
	}

	private static Message parseMessage(XmlPullParser parser) throws Exception {
		Message message = new Message();
		message.setPacketID(attr(parser, "id"));
		message.setTo(attr(parser, "to"));
		message.setFrom(attr(parser, "from"));
		message.setType(Message.Type.fromString(attr(parser, "type")));
		message.setServerId(attr(parser, "serverid"));
		int depth = parser.getDepth();
		while (true) {
			int event = nextEvent(parser);
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String ns = parser.getNamespace();
				PacketExtensionProvider provider = ProviderManager.getInstance().getExtensionProvider(name, ns);
				if ("body".equals(name) && message.getBody() == null) {
					message.setBody(parser.nextText());
				} else if ("delay".equals(name) && DELAY_NS.equals(ns)) {
					message.setStamp(attr(parser, "stamp"));
					skip(parser);
				} else if (provider != null) {
					PacketExtension extension = provider.parseExtension(parser);
					message.addExtension(extension);
				} else {
					skip(parser);
				}
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				return message;
			}
		}
	}

	private static Presence parsePresence(XmlPullParser parser) throws Exception {
		String push = attr(parser, "push");
		Presence presence = new Presence(Presence.Type.fromString(attr(parser, "type")),
				push == null ? null : Boolean.valueOf(push), attr(parser, "serverid"));
		presence.setPacketID(attr(parser, "id"));
		presence.setTo(attr(parser, "to"));
		presence.setFrom(attr(parser, "from"));
		skip(parser);
		return presence;
	}

	private static IQ parseIQ(XmlPullParser parser) throws Exception {
		String id = attr(parser, "id");
		String to = attr(parser, "to");
		String from = attr(parser, "from");
		IQ.Type type = IQ.Type.fromString(attr(parser, "type"));
		IQ iq = null;
		int depth = parser.getDepth();
		while (true) {
			int event = nextEvent(parser);
			if (event == XmlPullParser.START_TAG) {
				IQProvider provider = ProviderManager.getInstance().getIQProvider(parser.getName(),
						parser.getNamespace());
				if (iq == null && provider != null) {
					iq = provider.parseIQ(parser);
				} else {
					skip(parser);
				}
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				break;
			}
		}
		if (iq == null) {
			iq = new PlainIQ();
		}
		iq.setPacketID(id);
		iq.setTo(to);
		iq.setFrom(from);
		iq.setType(type);
		return iq;
	}

	/** An IQ whose child has no provider; only its address and type are kept. */
	private static class PlainIQ extends IQ {
		@Override
		public String getChildElementXML() {
			return null;
		}
	}

	private static class ListenerWrapper {
		final PacketListener listener;
		final PacketFilter filter;

		ListenerWrapper(PacketListener listener, PacketFilter filter) {
			this.listener = listener;
			this.filter = filter;
		}
	}
}
