// Stand-in for every server the app calls (app backend, UCM, file service, Sina API, SMS gateway, XMPP chat server), on 127.0.0.1.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One process, two ports: HTTP (app backend /api2 /register /callrecord /account /api /lq, UCM /ucm, file service /lq2,
 * Sina API /sina/, SMS outbox GET /stub/sms) and XMPP (domain 127.0.0.1). All state is in memory; every public method
 * locks the server.
 *
 * Entry points: start(httpPort, xmppPort) (0 = any free port), httpPort(), xmppPort(), domain(), stop(),
 * main(args: httpPort xmppPort).
 * Test hooks: smsOutbox(); binLogs(); registerAccount(phone) -> qzId; account(qzId) -> {qzId, checkToken, lineNumber, linePassword, phone};
 * makeFriends(qzA, qzB); friends(qzId); addSinaUser(uid, screenName); clearSinaImage(uid); linkSinaFriends(uid1, uid2);
 * addUcmUser(qycode, account, password, name); addMissedCall(qzId, callerName, callerLine) -> call id;
 * setAppVersion(verInt, verStr, description); setClientLogOption(level, effectDate);
 * push(qzId, json) and pushCalling / pushSysMsg / pushSmsMsg / pushFriendNewRegister (weibocall@ system messages);
 * isOnline(qzId); secretaryInbox() ({fromQzId, body} of messages sent to weibocall@); calls(path) (form values of each
 * HTTP call to that path, e.g. "/api/care/feed_back").
 */
public final class StubServer {
	/** A failed call: HTTP status and body. */
	static final class Fail extends RuntimeException {
		final int status;
		final String body;

		Fail(int status, String body) {
			super(body);
			this.status = status;
			this.body = body;
		}

		/** The app backend's form: non-200 with {"error_code":"..."}. */
		Fail(String errorCode) {
			this(400, Json.write(Json.obj("error_code", errorCode)));
		}
	}

	final Backend backend = new Backend(this);
	final SinaApi sina = new SinaApi();
	final XmppServer xmpp;
	final List<String[]> sms = new ArrayList<String[]>();
	private final Map<String, List<Map<String, String>>> calls = new HashMap<String, List<Map<String, String>>>();
	private final HttpServer http;
	private final ExecutorService pool;

	private StubServer(int httpPort, int xmppPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		xmpp = new XmppServer(this, xmppPort);
	}

	public static StubServer start(int httpPort, int xmppPort) throws IOException {
		StubServer s = new StubServer(httpPort, xmppPort);
		s.http.start();
		s.xmpp.start();
		return s;
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int xmppPort() {
		return xmpp.port();
	}

	public String domain() {
		return XmppServer.DOMAIN;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		xmpp.stop();
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("http " + s.httpPort() + " xmpp " + s.xmppPort());
		// the HTTP dispatcher thread keeps the process running
	}

	String baseUrl() {
		return "http://127.0.0.1:" + httpPort();
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> p = new LinkedHashMap<String, String>();
		byte[][] file = new byte[1][];
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/form-data"))
			multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), p, file);
		else if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
			form(new String(body, StandardCharsets.UTF_8), p);
		else
			file[0] = body; // octet-stream (log upload)
		form(ex.getRequestURI().getRawQuery(), p);

		int status = 200;
		Object out;
		synchronized (this) {
			List<Map<String, String>> l = calls.get(path);
			if (l == null)
				calls.put(path, l = new ArrayList<Map<String, String>>());
			l.add(p);
			try {
				// Sina API calls are served under /sina/ on this host, and the rest of the path
				// (e.g. "users/show.json") goes to SinaApi in place of the API's own host and /2/
				// prefix.
				if (path.startsWith("/sina/"))
					out = sina.handle(path.substring(6), p);
				else if (path.equals("/stub/sms"))
					out = smsText();
				else
					out = backend.handle(path, p, file[0]);
			} catch (Fail f) {
				status = f.status;
				out = f.body;
			} catch (RuntimeException e) {
				status = 500;
				out = Json.write(Json.obj("error_code", "50000", "error", String.valueOf(e)));
			}
		}
		byte[] bytes = out instanceof byte[] ? (byte[]) out : ((String) out).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/octet-stream"
				: ((String) out).startsWith("{") || ((String) out).startsWith("[") ? "application/json;charset=UTF-8"
						: "text/plain;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(bytes);
			os.close();
		}
		ex.close();
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			String v = eq < 0 ? "" : kv.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Text parts go to p (UTF-8), the (last) file part's bytes to file[0]. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, byte[][] file) {
		String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		String delim = "--" + boundary;
		int at = s.indexOf(delim);
		while (at >= 0) {
			int start = at + delim.length();
			if (s.startsWith("--", start))
				break;
			int headEnd = s.indexOf("\r\n\r\n", start);
			int next = s.indexOf("\r\n" + delim, headEnd);
			if (headEnd < 0 || next < 0)
				break;
			String head = s.substring(start, headEnd);
			String name = attr(head, "name");
			byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
			if (attr(head, "filename") != null)
				file[0] = value;
			else if (name != null)
				p.put(name, new String(value, StandardCharsets.UTF_8));
			at = next + 2;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0)
			i = head.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int from = i + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	// ---- SMS gateway ----

	void sendSms(String phone, String text) {
		// The message is only kept for smsOutbox() and GET /stub/sms, and no SMS is sent.
		sms.add(new String[] { phone, text });
	}

	private String smsText() {
		StringBuilder b = new StringBuilder();
		for (String[] m : sms)
			b.append(m[0]).append('\t').append(m[1]).append('\n');
		return b.toString();
	}

	// ---- test hooks ----

	public synchronized List<String[]> smsOutbox() {
		return new ArrayList<String[]>(sms);
	}

	/** The log files report_bin_log received, as received. */
	public synchronized List<byte[]> binLogs() {
		return new ArrayList<byte[]>(backend.binLogs);
	}

	/** Creates (or finds) the account of a verified phone, as verify_and_bind would. */
	public synchronized String registerAccount(String phone) {
		return backend.registerPhone(phone, "").qzId;
	}

	/** {qzId, checkToken, lineNumber, linePassword, phone}, or null. */
	public synchronized String[] account(String qzId) {
		Backend.Account a = backend.accounts.get(qzId);
		return a == null ? null : new String[] { a.qzId, a.token, a.ln, a.lp, a.phone };
	}

	public synchronized void makeFriends(String qzA, String qzB) {
		backend.makeFriends(backend.accounts.get(qzA), backend.accounts.get(qzB), null);
	}

	/** qzIds in the account's friend list. */
	public synchronized List<String> friends(String qzId) {
		return backend.friendIds(backend.accounts.get(qzId));
	}

	public synchronized void addSinaUser(String uid, String screenName) {
		sina.addUser(uid, screenName, baseUrl());
	}

	/** A Sina user who has set no head image. */
	public synchronized void clearSinaImage(String uid) {
		sina.users.get(uid).put("profile_image_url", "");
	}

	public synchronized void linkSinaFriends(String uid1, String uid2) {
		sina.link(uid1, uid2);
	}

	public synchronized void addUcmUser(String qycode, String account, String password, String name) {
		backend.addUcmUser(qycode, account, password, name);
	}

	public synchronized String addMissedCall(String qzId, String callerName, String callerLine) {
		return backend.addMissedCall(backend.accounts.get(qzId), callerName, callerLine);
	}

	public synchronized void setAppVersion(int verInt, String verStr, String description) {
		backend.verInt = verInt;
		backend.verStr = verStr;
		backend.verDesc = description;
	}

	/** level fatal|error|info|debug|none, date yyyy-MM-dd; null level = no option. */
	public synchronized void setClientLogOption(String level, String effectDate) {
		backend.logLevel = level;
		backend.logDate = effectDate;
	}

	/** A system message from weibocall@DOMAIN with this JSON (URL-encoded by the server). */
	public synchronized void push(String qzId, String json) {
		xmpp.push(qzId, json);
	}

	public synchronized void pushCalling(String qzId) {
		push(qzId, Json.write(Json.obj("call_data", Json.obj("type", "calling"))));
	}

	public synchronized void pushSysMsg(String qzId, int id, String title, String content) {
		push(qzId, Json.write(Json.obj("sys_msg", Json.obj("type", "normal", "id", id, "title", title, "content", content))));
	}

	public synchronized void pushSmsMsg(String qzId, String phone, String content) {
		push(qzId, Json.write(Json.obj("sms_msg", Json.obj("phone_number", phone, "content", content))));
	}

	public synchronized void pushFriendNewRegister(String qzId, String weiboType, String weiboUid, String screenName,
			String newQzId, String lineNumber) {
		push(qzId, Json.write(Json.obj("friend_new_register", Json.obj("weibo_type", weiboType, "weibo_uid", weiboUid,
				"screen_name", screenName, "qz_id", newQzId, "line_number", lineNumber))));
	}

	public synchronized boolean isOnline(String qzId) {
		return xmpp.online(qzId);
	}

	public synchronized List<String[]> secretaryInbox() {
		return new ArrayList<String[]>(xmpp.secretary);
	}

	public synchronized List<Map<String, String>> calls(String path) {
		List<Map<String, String>> l = calls.get(path);
		return l == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(l);
	}
}
