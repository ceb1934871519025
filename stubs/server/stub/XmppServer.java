// Stand-in for the XMPP chat server: SASL PLAIN login, message routing and offline store, friend presence, weibocall@ pushes.
package stub;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The wire form is fixed in the README's section on it. Stanzas are handled with the server locked. */
final class XmppServer {
	static final String DOMAIN = "127.0.0.1";
	private static final Pattern ATTR = Pattern.compile("([^\\s=]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

	/** A parsed element: attributes in order, children are El or String (text). */
	static final class El {
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final List<Object> kids = new ArrayList<Object>();

		El(String name) {
			this.name = name;
		}

		El attr(String k, String v) {
			attrs.put(k, v);
			return this;
		}

		El add(Object kid) {
			kids.add(kid);
			return this;
		}

		El child(String n) {
			for (Object k : kids)
				if (k instanceof El && ((El) k).name.equals(n))
					return (El) k;
			return null;
		}

		String text() {
			StringBuilder b = new StringBuilder();
			for (Object k : kids)
				if (k instanceof String)
					b.append(k);
			return b.toString();
		}

		String xml() {
			StringBuilder b = new StringBuilder("<").append(name);
			for (Map.Entry<String, String> a : attrs.entrySet())
				b.append(' ').append(a.getKey()).append("='").append(esc(a.getValue())).append('\'');
			if (kids.isEmpty())
				return b.append("/>").toString();
			b.append('>');
			for (Object k : kids)
				b.append(k instanceof El ? ((El) k).xml() : esc((String) k));
			return b.append("</").append(name).append('>').toString();
		}
	}

	private final StubServer srv;
	private final ServerSocket server;
	private final List<Session> sessions = new ArrayList<Session>();
	private final Map<String, List<El>> offline = new HashMap<String, List<El>>(); // qzId -> stored messages
	final List<String[]> secretary = new ArrayList<String[]>(); // {from qzId, body} sent to weibocall@
	private long nextServerId = 1;
	private int nextStream = 1;

	XmppServer(StubServer srv, int port) throws IOException {
		this.srv = srv;
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	int port() {
		return server.getLocalPort();
	}

	void start() {
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					Session session = new Session(s);
					synchronized (srv) {
						sessions.add(session);
					}
					Thread r = new Thread(session, "stub-xmpp");
					r.setDaemon(true);
					r.start();
				}
			} catch (IOException e) {
				// server socket closed
			}
		}, "stub-xmpp-accept");
		t.setDaemon(true);
		t.start();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (srv) {
			for (Session s : new ArrayList<Session>(sessions))
				s.close();
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	static String unesc(String s) {
		if (s.indexOf('&') < 0)
			return s;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int end = c == '&' ? s.indexOf(';', i) : -1;
			if (end < 0) {
				b.append(c);
				continue;
			}
			String e = s.substring(i + 1, end);
			if (e.startsWith("#x"))
				b.appendCodePoint(Integer.parseInt(e.substring(2), 16));
			else if (e.startsWith("#"))
				b.appendCodePoint(Integer.parseInt(e.substring(1)));
			else
				b.append(e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("amp") ? "&" : e.equals("quot") ? "\"" : "'");
			i = end;
		}
		return b.toString();
	}

	private static String local(String jid) {
		if (jid == null)
			return "";
		int at = jid.indexOf('@');
		return at < 0 ? "" : jid.substring(0, at);
	}

	boolean online(String qzId) {
		for (Session s : sessions)
			if (s.available && qzId.equals(s.qzId))
				return true;
		return false;
	}

	/** A system message from weibocall@DOMAIN with the URL-encoded JSON as body. */
	void push(String qzId, String json) {
		deliver(qzId, new El("message").attr("from", "weibocall@" + DOMAIN).attr("to", qzId + "@" + DOMAIN).attr("type", "chat")
				.add(new El("body").add(URLEncoder.encode(json, StandardCharsets.UTF_8))));
	}

	/** Stamps the message with a serverid; sends it to the user's available sessions or stores it with a delay stamp. */
	private void deliver(String qzId, El m) {
		m.attr("serverid", String.valueOf(nextServerId++));
		boolean sent = false;
		for (Session s : new ArrayList<Session>(sessions)) {
			if (s.available && qzId.equals(s.qzId)) {
				s.send(m.xml());
				sent = true;
			}
		}
		if (!sent) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			m.add(new El("delay").attr("xmlns", "urn:xmpp:delay").attr("stamp", f.format(new Date())));
			List<El> l = offline.get(qzId);
			if (l == null)
				offline.put(qzId, l = new ArrayList<El>());
			l.add(m);
		}
	}

	/** A friend was added to owner's list: owner's push sessions learn the friend's online sessions. */
	void friendLinked(String owner, String friend) {
		for (Session s : sessions)
			if (s.available && s.push && owner.equals(s.qzId))
				for (Session f : sessions)
					if (f.available && friend.equals(f.qzId))
						s.send("<presence from='" + esc(f.full) + "' to='" + esc(s.full) + "'/>");
	}

	private final class Session implements Runnable {
		final Socket sock;
		Reader in;
		Writer out;
		String qzId, full;
		boolean available, push, closed;

		Session(Socket sock) {
			this.sock = sock;
		}

		public void run() {
			try {
				in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
				out = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8));
				while (true) {
					readText();
					String tag = readTag();
					if (tag.startsWith("?") || tag.startsWith("!"))
						continue;
					if (tag.startsWith("/"))
						break; // </stream:stream>
					if (tag.startsWith("stream:stream")) {
						synchronized (srv) {
							openStream();
						}
						continue;
					}
					El e = element(tag);
					synchronized (srv) {
						stanza(e);
					}
				}
			} catch (IOException e) {
				// socket closed
			} finally {
				synchronized (srv) {
					close();
				}
			}
		}

		/** Text up to and including the next '<' (which is dropped). */
		private String readText() throws IOException {
			StringBuilder b = new StringBuilder();
			for (int c = in.read(); c != '<'; c = in.read()) {
				if (c < 0)
					throw new EOFException();
				b.append((char) c);
			}
			return b.toString();
		}

		/** The inside of a tag up to its '>' (quotes respected). */
		private String readTag() throws IOException {
			StringBuilder b = new StringBuilder();
			char quote = 0;
			for (int c = in.read();; c = in.read()) {
				if (c < 0)
					throw new EOFException();
				if (quote == 0 && c == '>')
					return b.toString().trim();
				if (quote == 0 && (c == '"' || c == '\''))
					quote = (char) c;
				else if (c == quote)
					quote = 0;
				b.append((char) c);
			}
		}

		private El element(String tag) throws IOException {
			boolean empty = tag.endsWith("/");
			if (empty)
				tag = tag.substring(0, tag.length() - 1);
			int sp = 0;
			while (sp < tag.length() && !Character.isWhitespace(tag.charAt(sp)))
				sp++;
			El e = new El(tag.substring(0, sp));
			Matcher m = ATTR.matcher(tag.substring(sp));
			while (m.find())
				e.attr(m.group(1), unesc(m.group(2) != null ? m.group(2) : m.group(3)));
			while (!empty) {
				String text = readText();
				if (!text.isEmpty())
					e.add(unesc(text));
				String t = readTag();
				if (t.startsWith("/"))
					break;
				if (!t.startsWith("!") && !t.startsWith("?"))
					e.add(element(t));
			}
			return e;
		}

		void send(String xml) {
			if (closed)
				return;
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			if (closed)
				return;
			closed = true;
			sessions.remove(this);
			if (available) {
				available = false;
				announce("<presence type='unavailable' from='" + esc(full) + "'/>");
			}
			try {
				if (out != null) {
					out.write("</stream:stream>");
					out.flush();
				}
			} catch (IOException e) {
			}
			try {
				sock.close();
			} catch (IOException e) {
			}
		}

		private void openStream() {
			// The stream features only ever list PLAIN before login, and bind plus session after
			// it. No STARTTLS is offered, so the whole exchange, the credentials included, stays
			// in plain text on the socket.
			send("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' from='" + DOMAIN
					+ "' id='s" + (nextStream++) + "' version='1.0'><stream:features>"
					+ (qzId == null
							? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
							: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
					+ "</stream:features>");
		}

		private void stanza(El e) {
			if (e.name.equals("auth"))
				auth(e);
			else if (e.name.equals("iq"))
				iq(e);
			else if (e.name.equals("presence") && full != null)
				presence(e);
			else if (e.name.equals("message") && full != null)
				message(e);
		}

		private void auth(El e) {
			String[] parts;
			try {
				parts = new String(Base64.getDecoder().decode(e.text().trim()), StandardCharsets.UTF_8).split("\0", -1);
			} catch (IllegalArgumentException ex) {
				parts = new String[0];
			}
			Backend.Account a = parts.length == 3 ? srv.backend.accounts.get(parts[1]) : null;
			if (a != null && a.token.equals(parts[2])) {
				qzId = a.qzId;
				send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
			} else {
				send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
			}
		}

		private void iq(El e) {
			String type = e.attrs.get("type"), id = esc(String.valueOf(e.attrs.get("id")));
			if (!"get".equals(type) && !"set".equals(type))
				return;
			El q = null;
			for (Object k : e.kids)
				if (k instanceof El)
					q = q == null ? (El) k : q;
			String ns = q == null ? "" : String.valueOf(q.attrs.get("xmlns"));
			if (qzId != null && q != null && q.name.equals("bind")) {
				El r = q.child("resource");
				full = qzId + "@" + DOMAIN + "/" + (r == null || r.text().isEmpty() ? "stub" + nextStream : r.text());
				send("<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + esc(full)
						+ "</jid></bind></iq>");
			} else if (full != null && q != null && q.name.equals("session")) {
				send("<iq type='result' id='" + id + "'/>");
			} else if (full != null && ns.equals("jabber:iq:roster") && type.equals("get")) {
				// The roster reply is always an empty query, so no items are ever returned; an
				// XMPP server answers a roster get with the account's stored contacts.
				send("<iq type='result' id='" + id + "' to='" + esc(full) + "'><query xmlns='jabber:iq:roster'/></iq>");
			} else {
				El err = new El("iq").attr("type", "error").attr("id", e.attrs.get("id"));
				if (e.attrs.containsKey("to"))
					err.attr("from", e.attrs.get("to"));
				if (full != null)
					err.attr("to", full);
				if (q != null)
					err.add(q);
				send(err.add(new El("error").attr("type", "cancel")
						.add(new El("service-unavailable").attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas"))).xml());
			}
		}

		private void presence(El e) {
			String type = e.attrs.get("type");
			// Only a missing type, "available" and "unavailable" are acted on. Subscription
			// requests ("subscribe", "subscribed", "unsubscribe", "unsubscribed") and probes are
			// ignored without a reply, while an XMPP server processes them and updates the roster.
			if (type == null || type.equals("available")) {
				boolean first = !available;
				available = true;
				push = "true".equals(e.attrs.get("push"));
				if (push)
					for (String f : srv.backend.friendIds(srv.backend.accounts.get(qzId)))
						for (Session s : sessions)
							if (s.available && f.equals(s.qzId))
								send("<presence from='" + esc(s.full) + "' to='" + esc(full) + "'/>");
				announce("<presence from='" + esc(full) + "'/>");
				List<El> stored = first ? offline.remove(qzId) : null;
				if (stored != null) {
					long seen = 0;
					try {
						seen = Long.parseLong(e.attrs.get("serverid"));
					} catch (NumberFormatException ex) {
					}
					for (El m : stored)
						if (Long.parseLong(m.attrs.get("serverid")) > seen)
							send(m.xml());
				}
			} else if (type.equals("unavailable") && available) {
				available = false;
				announce("<presence type='unavailable' from='" + esc(full) + "'/>");
			}
		}

		/** Sends this user's presence to the sessions that asked for push and list this user as a friend. */
		private void announce(String presence) {
			for (Session s : new ArrayList<Session>(sessions))
				if (s != this && s.available && s.push && !qzId.equals(s.qzId)
						&& srv.backend.friendIds(srv.backend.accounts.get(s.qzId)).contains(qzId))
					s.send(presence.replace("/>", " to='" + esc(s.full) + "'/>"));
		}

		private void message(El e) {
			String to = local(e.attrs.get("to"));
			if (to.equals("weibocall")) {
				El body = e.child("body");
				secretary.add(new String[] { qzId, body == null ? "" : body.text() });
			} else if (srv.backend.accounts.containsKey(to)) {
				e.attr("from", full);
				deliver(to, e);
			}
		}
	}
}
