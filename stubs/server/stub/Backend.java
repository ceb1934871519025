// Stand-in for the app backend (api2/register, friend, callrecord, account, logservice...), the UCM token server and the file service.
package stub;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/** In-memory accounts, friend lists, friend requests, missed calls and files. Called with the server locked. */
final class Backend {
	static final class Account {
		String qzId, token, ln, lp, deviceId = "";
		String phone = "", addrUid = "";
		String sinaUid = "", sinaName = "", sinaAt = "";
		long sinaEi;
		String ucmsUid = "", ucmsName = "";
		String img = "";
		final Map<String, Link> friends = new LinkedHashMap<String, Link>(); // friend qzId -> link
		final Map<String, Map<String, String>> uploads = new HashMap<String, Map<String, String>>(); // type -> uid -> name
		final List<String[]> missed = new ArrayList<String[]>(); // {call id, name, line, start time}
	}

	static final class Link {
		String remark = "";
		long seq;
		boolean deleted;
	}

	static final class AuthMsg {
		int id;
		Account owner, other; // owner reads it; other is the requester (request) or the replier (reply)
		String rt, m, name, ts;
		int ia;
		boolean read, answered;
	}

	final StubServer srv;
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> codes = new HashMap<String, String>(); // phone -> pending SMS code
	private final Map<Integer, AuthMsg> authMsgs = new TreeMap<Integer, AuthMsg>();
	private final Map<String, String[]> ucmUsers = new HashMap<String, String[]>(); // "qycode/account" -> {password, id, name}
	private final Map<String, String> ucmTokens = new HashMap<String, String>(); // global token -> "qycode.id"
	private final Map<String, String> uploadTokens = new HashMap<String, String>(); // token -> new file name
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final List<byte[]> binLogs = new ArrayList<byte[]>(); // report_bin_log uploads, as received
	private final Random rnd = new Random();
	private long seq; // friend-list change counter; its value is the "time" of friend/get
	private int nextQz = 10001, nextMsg = 1, nextCall = 1, nextFile = 1, nextUcm = 1;
	int verInt = 230;
	String verStr = "2.1.20", verDesc = "", logLevel, logDate;

	Backend(StubServer srv) {
		this.srv = srv;
	}

	Object handle(String path, Map<String, String> p, byte[] file) {
		switch (path) {
		case "/api2/register/get_code_mobile": return getCode(p);
		case "/api2/register/verify_and_bind": return verifyAndBind(p);
		case "/api2/register/account_bind": return accountBind(p);
		case "/api2/register/account_unbind": return accountUnbind(p);
		case "/api2/register/get_bound_accounts": return Json.write(accList(auth(p), false));
		case "/api2/user/update_head": return updateHead(p, file);
		case "/api2/friend/get": return friendGet(p);
		case "/api2/friend/update": return friendUpdate(p);
		case "/api2/friend/remove": return friendRemove(p);
		case "/api2/friend/query_bound_accounts":
			auth(p);
			return Json.write(accF(known(p.get("fq"))));
		case "/api2/friend/query": return friendQuery(p);
		case "/api2/friend/update_remark": return updateRemark(p);
		case "/api2/friend/make_friend": return makeFriend(p);
		case "/api2/friend/get_unread_friend_auth_msg": return getUnread(p);
		case "/api2/friend/reset_unread_friend_auth_msg": return resetUnread(p);
		case "/api2/friend/reply_to_friend_auth_msg": return reply(p);
		case "/api2/friend/search_user": return search(p);
		case "/callrecord/missed_call_list": return missedCalls(p);
		case "/callrecord/remove_missed_call": return removeMissed(p);
		case "/account/batch_send_invitation":
		case "/api/care/feed_back":
		case "/account/send_weibo_msg":
			oldAuth(p); // recorded in the server's call log
			return "{}";
		case "/api2/account/start_up": return startUp(p);
		case "/register/get_app_version": return appVersion(p);
		case "/api/logservice/get_client_log_option":
			return Json.write(logLevel == null ? Json.obj() : Json.obj("log_level", logLevel, "effect_date", logDate));
		case "/api/logservice/report_bin_log":
			if (file == null || file.length == 0)
				throw new StubServer.Fail("40001");
			binLogs.add(file);
			return "OK";
		case "/api/logservice/report_log": return "{}";
		case "/lq/api/file/get_download_token": return downloadToken(p);
		case "/ucm/api/scs/get_token": return ucmToken(p);
		case "/lq2/api/file/get_upload_token": return uploadToken(p);
		case "/lq2/api/file/upload": return upload(p, file);
		}
		if (path.startsWith("/lq2/file/") && files.containsKey(path.substring(10)))
			return files.get(path.substring(10));
		throw new StubServer.Fail(404, Json.write(Json.obj("error_code", "40400", "error", "no such path " + path)));
	}

	// ---- accounts ----

	private Account auth(Map<String, String> p) {
		return auth(p.get("q"), p.get("c"));
	}

	private Account oldAuth(Map<String, String> p) {
		return auth(p.get("qz_id"), p.get("check_token"));
	}

	private Account auth(String q, String c) {
		Account a = q == null ? null : accounts.get(q);
		if (a == null || !a.token.equals(c))
			throw new StubServer.Fail("40101");
		return a;
	}

	private Account known(String qzId) {
		Account a = qzId == null ? null : accounts.get(qzId);
		if (a == null)
			throw new StubServer.Fail("40404");
		return a;
	}

	private Account create() {
		Account a = new Account();
		a.qzId = String.valueOf(nextQz++);
		a.token = hex(16);
		a.ln = "1081" + a.qzId;
		a.lp = hex(4);
		accounts.put(a.qzId, a);
		return a;
	}

	static String normPhone(String m) {
		return m == null ? "" : m.replace("-", "").replace(" ", "").replace("+86", "");
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String hex(int bytes) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < bytes; i++)
			b.append(String.format("%02x", rnd.nextInt(256)));
		return b.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The account holding this bound account; addr uids match the MD5 phone uid or the plain number. */
	Account byAcc(String t, String u) {
		if (u == null || u.isEmpty())
			return null;
		for (Account a : accounts.values()) {
			if ("addr".equals(t) && !a.phone.isEmpty() && (u.equals(a.addrUid) || normPhone(u).equals(a.phone)))
				return a;
			if ("sina".equals(t) && u.equals(a.sinaUid) || "ucms".equals(t) && u.equals(a.ucmsUid))
				return a;
		}
		return null;
	}

	private Object getCode(Map<String, String> p) {
		String m = normPhone(p.get("m"));
		if (!m.matches("\\d{5,15}"))
			throw new StubServer.Fail("40012");
		if (!md5("YOUR_APP_KEY:" + p.get("m") + ":YOUR_APP_SECRET").equalsIgnoreCase(p.get("s")))
			throw new StubServer.Fail("40001");
		String code = String.format("%04d", rnd.nextInt(10000));
		codes.put(m, code);
		srv.sendSms(m, "Your verification code is " + code);
		return "{}";
	}

	private Object verifyAndBind(Map<String, String> p) {
		String m = normPhone(p.get("m"));
		String code = codes.get(m);
		if (code == null || !code.equals(p.get("ac")))
			throw new StubServer.Fail("40012");
		codes.remove(m);
		String q = p.get("q"), c = p.get("c");
		boolean fresh = byAcc("addr", m) == null && (q == null || q.isEmpty());
		Account a;
		if (q != null && !q.isEmpty() && c != null && !c.isEmpty()) {
			a = auth(q, c);
			Account old = byAcc("addr", m);
			if (old != null && old != a) {
				old.phone = old.addrUid = "";
				accountsChanged(old, null, false);
			}
			bindPhone(a, m);
			a.deviceId = p.get("di");
		} else {
			a = registerPhone(m, p.get("di"));
		}
		return Json.write(myQzInfo(a, fresh, false));
	}

	/** Finds or creates the phone's account; a new device takes it over (the old one is forced offline). */
	Account registerPhone(String phone, String di) {
		String m = normPhone(phone);
		Account a = byAcc("addr", m);
		if (a == null) {
			a = create();
			bindPhone(a, m);
		} else if (!a.deviceId.isEmpty() && !a.deviceId.equals(di)) {
			srv.xmpp.push(a.qzId, Json.write(Json.obj("data_update", List.of(Json.obj("data_type",
					"bound_accounts_change", "di", di, "force_offline", true)))));
		}
		a.deviceId = di == null ? "" : di;
		return a;
	}

	private void bindPhone(Account a, String m) {
		a.phone = m;
		a.addrUid = md5(m);
		matchUploads(a, "addr");
	}

	private Object accountBind(Map<String, String> p) {
		String t = p.get("t"), u = p.get("u"), q = p.get("q");
		Map<?, ?> au = p.get("au") == null || p.get("au").isEmpty() ? Json.obj() : (Map<?, ?>) Json.parse(p.get("au"));
		if ("ucms".equals(t) && !u.equals(ucmTokens.get(Json.text(au.get("gt")))))
			throw new StubServer.Fail("40101");
		if (!"sina".equals(t) && !"ucms".equals(t))
			throw new StubServer.Fail("40003");
		Account prev = byAcc(t, u);
		boolean created = false;
		Account a;
		if (q == null || q.isEmpty()) {
			a = prev;
			if (a == null) {
				a = create();
				created = true;
				a.deviceId = p.get("di");
			}
		} else {
			a = auth(p);
		}
		if (prev != null && prev != a) {
			unbind(prev, t);
			accountsChanged(prev, null, false);
		}
		if ("sina".equals(t)) {
			a.sinaUid = u;
			Map<String, Object> su = srv.sina.users.get(u);
			a.sinaName = su == null ? u : (String) su.get("screen_name");
			a.sinaAt = Json.text(au.get("at"));
			a.sinaEi = au.get("ei") == null ? 0 : (long) Double.parseDouble(Json.text(au.get("ei")));
		} else {
			a.ucmsUid = u;
			String[] cu = ucmUsers.get(Json.text(au.get("r")) + "/" + Json.text(au.get("un")));
			a.ucmsName = cu == null ? u : cu[2];
		}
		if (prev != a)
			matchUploads(a, t);
		accountsChanged(a, p.get("di"), true);
		return Json.write(myQzInfo(a, created, prev == null && "sina".equals(t)));
	}

	private Object accountUnbind(Map<String, String> p) {
		Account a = auth(p);
		String t = p.get("t"), u = p.get("u");
		if (byAcc(t, u) != a)
			throw new StubServer.Fail("40004");
		unbind(a, t);
		accountsChanged(a, p.get("di"), true);
		return Json.write(myQzInfo(a, false, false));
	}

	private void unbind(Account a, String t) {
		if ("addr".equals(t))
			a.phone = a.addrUid = "";
		else if ("sina".equals(t))
			a.sinaUid = a.sinaName = a.sinaAt = "";
		else if ("ucms".equals(t))
			a.ucmsUid = a.ucmsName = "";
	}

	/** Tells the account's devices (but the one with di) and the friends listing it that its accounts changed. */
	private void accountsChanged(Account a, String di, boolean touchFriends) {
		Map<String, Object> e = Json.obj("data_type", "bound_accounts_change");
		if (di != null && !di.isEmpty())
			e.put("di", di);
		srv.xmpp.push(a.qzId, Json.write(Json.obj("data_update", List.of(e))));
		if (!touchFriends)
			return;
		for (Account o : accounts.values()) {
			Link l = o.friends.get(a.qzId);
			if (l != null && !l.deleted) {
				l.seq = ++seq;
				friendsUpdated(o, null);
			}
		}
	}

	private Map<String, Object> myQzInfo(Account a, boolean created, boolean newSina) {
		Map<String, Object> o = Json.obj("q", a.qzId, "c", a.token, "ln", a.ln, "lp", a.lp, "nq", created ? 1 : 0);
		if (!a.img.isEmpty())
			o.put("p", Json.obj("img", a.img));
		o.put("acc", accList(a, newSina));
		return o;
	}

	private List<Object> accList(Account a, boolean newSina) {
		List<Object> l = new ArrayList<Object>();
		if (!a.phone.isEmpty())
			l.add(Json.obj("n", a.phone, "t", "addr", "u", a.addrUid, "au", Json.obj(), "sh", 0, "df", 1, "nw", 0));
		if (!a.sinaUid.isEmpty())
			l.add(Json.obj("n", a.sinaName, "t", "sina", "u", a.sinaUid, "au", Json.obj("at", a.sinaAt, "ei", a.sinaEi),
					"sh", 0, "df", 0, "nw", newSina ? 1 : 0));
		if (!a.ucmsUid.isEmpty())
			l.add(Json.obj("n", a.ucmsName, "t", "ucms", "u", a.ucmsUid, "au", Json.obj(), "sh", 0, "df", 0, "nw", 0));
		return l;
	}

	/** Bound accounts as friends see them (ACC_F). */
	private List<Object> accF(Account a) {
		List<Object> l = new ArrayList<Object>();
		if (!a.phone.isEmpty())
			l.add(Json.obj("t", "addr", "u", a.addrUid, "p", Json.obj("n", a.phone, "img", a.img)));
		if (!a.sinaUid.isEmpty()) {
			Map<String, Object> su = srv.sina.users.get(a.sinaUid);
			l.add(Json.obj("t", "sina", "u", a.sinaUid, "p", su == null ? Json.obj("n", a.sinaName)
					: Json.obj("n", su.get("screen_name"), "img", su.get("profile_image_url"), "desc", su.get("description"),
							"sex", su.get("gender"), "hp", su.get("url"), "loc", su.get("location"))));
		}
		if (!a.ucmsUid.isEmpty())
			l.add(Json.obj("t", "ucms", "u", a.ucmsUid, "p", Json.obj("n", a.ucmsName, "img", a.img)));
		return l;
	}

	private static String displayName(Account a) {
		return !a.sinaName.isEmpty() ? a.sinaName : !a.ucmsName.isEmpty() ? a.ucmsName : !a.phone.isEmpty() ? a.phone : a.qzId;
	}

	private Object updateHead(Map<String, String> p, byte[] pic) {
		Account a = auth(p);
		if (pic == null)
			throw new StubServer.Fail("40001");
		a.img = storeFile(pic);
		accountsChanged(a, null, true);
		return "{}";
	}

	// ---- friends ----

	/** Adds (or revives) friend f in a's list; returns whether the list changed. */
	private boolean link(Account a, Account f, String remark) {
		if (a == f)
			return false;
		Link l = a.friends.get(f.qzId);
		if (l != null && !l.deleted && (remark == null || remark.isEmpty() || !l.remark.isEmpty()))
			return false;
		if (l == null || l.deleted) {
			l = new Link();
			a.friends.put(f.qzId, l);
		}
		if (remark != null)
			l.remark = remark;
		l.seq = ++seq;
		srv.xmpp.friendLinked(a.qzId, f.qzId);
		return true;
	}

	private boolean unlink(Account a, Account f) {
		Link l = f == null ? null : a.friends.get(f.qzId);
		if (l == null || l.deleted)
			return false;
		l.deleted = true;
		l.seq = ++seq;
		return true;
	}

	void makeFriends(Account a, Account b, String remarkOfB) {
		if (link(a, b, remarkOfB))
			friendsUpdated(a, null);
		if (link(b, a, null))
			friendsUpdated(b, null);
	}

	List<String> friendIds(Account a) {
		List<String> l = new ArrayList<String>();
		for (Map.Entry<String, Link> e : a.friends.entrySet())
			if (!e.getValue().deleted)
				l.add(e.getKey());
		return l;
	}

	private void friendsUpdated(Account a, String di) {
		Map<String, Object> e = Json.obj("data_type", "friends_update", "friend_type", "qz");
		if (di != null && !di.isEmpty())
			e.put("di", di);
		srv.xmpp.push(a.qzId, Json.write(Json.obj("data_update", List.of(e))));
	}

	/** Links a newly bound account (type t) into the lists of those who uploaded its uid. */
	private void matchUploads(Account a, String t) {
		for (Account o : accounts.values()) {
			Map<String, String> up = o.uploads.get(t);
			if (o == a || up == null)
				continue;
			for (Map.Entry<String, String> e : up.entrySet()) {
				if (byAcc(t, e.getKey()) == a && link(o, a, e.getValue())) {
					friendsUpdated(o, null);
					break;
				}
			}
		}
	}

	/** isp (supports push): the friend has a device that a calling push can wake; accounts made by the test hook have none. */
	private Map<String, Object> friendJson(String qzId, Link l) {
		Account f = accounts.get(qzId);
		return Json.obj("q", f.qzId, "rn", l.remark.isEmpty() ? displayName(f) : l.remark, "ln", f.ln, "one_num", "null",
				"isp", f.deviceId.isEmpty() ? 0 : 1, "acc", accF(f));
	}

	/** Changes after "time" (or after the cursor "pos"), oldest first; npos while more remain, else time. */
	private Object friendGet(Map<String, String> p) {
		Account a = auth(p);
		String pos = p.get("pos") == null ? "" : p.get("pos");
		long after = number(pos.isEmpty() ? p.get("time") : pos);
		int cnt = (int) number(p.get("cnt"));
		List<Map.Entry<String, Link>> list = new ArrayList<Map.Entry<String, Link>>();
		for (Map.Entry<String, Link> e : a.friends.entrySet())
			if (e.getValue().seq > after)
				list.add(e);
		list.sort((x, y) -> Long.compare(x.getValue().seq, y.getValue().seq));
		List<Object> add = new ArrayList<Object>(), del = new ArrayList<Object>();
		int n = Math.min(cnt <= 0 ? 100 : cnt, list.size());
		for (int i = 0; i < n; i++) {
			Map.Entry<String, Link> e = list.get(i);
			if (e.getValue().deleted)
				del.add(e.getKey());
			else
				add.add(friendJson(e.getKey(), e.getValue()));
		}
		Map<String, Object> o = Json.obj("add", add, "del", del);
		if (n < list.size())
			o.put("npos", String.valueOf(list.get(n - 1).getValue().seq));
		else
			o.put("time", String.valueOf(seq));
		return Json.write(o);
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** The uploaded uid list of one account type: matched accounts become friends (both ways when nfy=1). */
	private Object friendUpdate(Map<String, String> p) {
		Account a = auth(p);
		String t = p.get("t");
		Map<?, ?> fs = (Map<?, ?>) Json.parse(p.get("fs"));
		Map<String, String> up = a.uploads.get(t);
		if (up == null)
			a.uploads.put(t, up = new LinkedHashMap<String, String>());
		if ("1".equals(p.get("ic")))
			up.clear();
		boolean changed = false;
		if (fs.get("add") != null) {
			for (Object o : (List<?>) fs.get("add")) {
				Map<?, ?> e = (Map<?, ?>) o;
				String u = Json.text(e.get("u")), name = e.get("n") == null ? "" : Json.text(e.get("n"));
				up.put(u, name);
				Account f = byAcc(t, u);
				if (f == null)
					continue;
				changed |= link(a, f, name);
				if ("1".equals(p.get("nfy")) && link(f, a, null))
					friendsUpdated(f, null);
			}
		}
		if (fs.get("del") != null) {
			for (Object o : (List<?>) fs.get("del")) {
				String u = Json.text(o);
				up.remove(u);
				changed |= unlink(a, byAcc(t, u));
			}
		}
		if (changed)
			friendsUpdated(a, p.get("di"));
		return "{}";
	}

	private Object friendRemove(Map<String, String> p) {
		Account a = auth(p);
		boolean changed = false;
		for (Object o : (List<?>) Json.parse(p.get("qs")))
			changed |= unlink(a, accounts.get(Json.text(o)));
		if (changed)
			friendsUpdated(a, p.get("di"));
		return "{}";
	}

	/** The uids among "us" that have an account. */
	private Object friendQuery(Map<String, String> p) {
		auth(p);
		List<Object> found = new ArrayList<Object>();
		for (Object o : (List<?>) Json.parse(p.get("us")))
			if (byAcc(p.get("t"), Json.text(o)) != null)
				found.add(Json.text(o));
		return Json.write(found);
	}

	private Object updateRemark(Map<String, String> p) {
		Account a = auth(p);
		Link l = a.friends.get(p.get("fq"));
		if (l == null || l.deleted)
			throw new StubServer.Fail("40404");
		l.remark = p.get("rn") == null ? "" : p.get("rn");
		l.seq = ++seq;
		friendsUpdated(a, p.get("di"));
		return "{}";
	}

	// ---- friend requests ----

	private AuthMsg authMsg(Account owner, Account other, String rt, String m) {
		AuthMsg r = new AuthMsg();
		r.id = nextMsg++;
		r.owner = owner;
		r.other = other;
		r.rt = rt;
		r.m = m == null ? "" : m;
		r.ts = now();
		authMsgs.put(r.id, r);
		srv.xmpp.push(owner.qzId, Json.write(Json.obj("data_update", List.of(Json.obj("data_type", "friend_auth_msg")))));
		return r;
	}

	private Object makeFriend(Map<String, String> p) {
		Account a = auth(p);
		Account t = known(p.get("tq"));
		if (t == a)
			throw new StubServer.Fail("40003");
		authMsg(t, a, "request", p.get("m")).name = p.get("n");
		return "{}";
	}

	private Object getUnread(Map<String, String> p) {
		Account a = auth(p);
		int cnt = (int) number(p.get("cnt"));
		List<Object> l = new ArrayList<Object>();
		for (AuthMsg r : authMsgs.values()) {
			if (r.owner != a || r.read || l.size() >= cnt)
				continue;
			Map<String, Object> o = Json.obj("id", r.id, "rt", r.rt, "m", r.m, "ts", r.ts, "cts", now());
			if (r.rt.equals("reply"))
				o.put("ia", r.ia);
			o.put("rq", Json.obj("q", r.other.qzId, "ln", r.other.ln, "acc", accF(r.other)));
			l.add(o);
		}
		return Json.write(l);
	}

	private Object resetUnread(Map<String, String> p) {
		Account a = auth(p);
		long mi = number(p.get("mi"));
		int left = 0;
		for (AuthMsg r : authMsgs.values()) {
			if (r.owner != a)
				continue;
			if (r.id <= mi)
				r.read = true;
			else if (!r.read)
				left++;
		}
		return Json.write(Json.obj("uc", left));
	}

	private Object reply(Map<String, String> p) {
		Account a = auth(p);
		AuthMsg r = authMsgs.get((int) number(p.get("id")));
		String act = p.get("a");
		if (r == null || r.owner != a || !r.rt.equals("request") || r.answered)
			throw new StubServer.Fail("40404");
		int ia = "agree".equals(act) ? 1 : "agree_and_add".equals(act) ? 2 : "refuse".equals(act) ? 3 : 0;
		if (ia == 0)
			throw new StubServer.Fail("40003");
		r.answered = r.read = true;
		if (ia != 3)
			makeFriends(r.other, a, r.name);
		authMsg(r.other, a, "reply", p.get("m")).ia = ia;
		return "{}";
	}

	private Object search(Map<String, String> p) {
		Account me = auth(p);
		String n = p.get("n") == null ? "" : p.get("n").trim();
		List<Object> hits = new ArrayList<Object>();
		for (Account a : accounts.values()) {
			if (a == me || n.isEmpty())
				continue;
			if (a.qzId.equals(n) || a.ln.equals(n) || a.phone.contains(normPhone(n)) || a.sinaName.contains(n)
					|| a.ucmsName.contains(n))
				hits.add(Json.obj("q", a.qzId, "ln", a.ln, "acc", accF(a)));
		}
		int from = (int) number(p.get("p")), cnt = (int) number(p.get("cnt"));
		int to = Math.min(hits.size(), from + (cnt <= 0 ? 20 : cnt));
		Map<String, Object> o = Json.obj("rs", from < to ? hits.subList(from, to) : List.of(), "hc", hits.size());
		if (to < hits.size())
			o.put("npos", String.valueOf(to));
		return Json.write(o);
	}

	// ---- missed calls ----

	String addMissedCall(Account a, String name, String line) {
		String id = "call" + nextCall++;
		a.missed.add(new String[] { id, name, line, now() });
		return id;
	}

	private Object missedCalls(Map<String, String> p) {
		Account a = oldAuth(p);
		List<Object> l = new ArrayList<Object>();
		for (String[] c : a.missed)
			l.add(Json.obj("call_id", c[0], "caller_screen_name", c[1], "caller_line_number", c[2], "call_start_time", c[3],
					"server_cur_time", now()));
		return Json.write(l);
	}

	private Object removeMissed(Map<String, String> p) {
		Account a = oldAuth(p);
		List<?> ids = (List<?>) Json.parse(p.get("call_ids"));
		for (Iterator<String[]> it = a.missed.iterator(); it.hasNext();)
			if (ids.contains(it.next()[0]))
				it.remove();
		return "{}";
	}

	// ---- start-up, version ----

	private Object startUp(Map<String, String> p) {
		Account a = auth(p);
		if (!a.deviceId.isEmpty() && !a.deviceId.equals(p.get("di")))
			throw new StubServer.Fail("40106");
		return "{}";
	}

	private Object appVersion(Map<String, String> p) {
		String app = p.get("app_uid") == null ? "" : p.get("app_uid");
		String url = srv.baseUrl() + "/stub/" + app;
		return Json.write(Json.obj("app_name", app, "update_pack_url", url, "install_pack_url", url, "ver_str", verStr,
				"ver_int", verInt, "description", verDesc.isEmpty() ? List.of() : List.of(verDesc), "publish_time", now().substring(0, 10)));
	}

	// ---- UCM and files ----

	void addUcmUser(String qycode, String account, String password, String name) {
		ucmUsers.put(qycode + "/" + account, new String[] { password, String.valueOf(nextUcm++), name });
	}

	private Object ucmToken(Map<String, String> p) {
		String[] u = ucmUsers.get(p.get("r") + "/" + p.get("un"));
		if (u == null || !u[0].equals(p.get("psw")))
			throw new StubServer.Fail("40101");
		String gt = hex(16);
		ucmTokens.put(gt, p.get("r") + "." + u[1]);
		return Json.write(Json.obj("id", u[1], "gt", gt));
	}

	private String storeFile(byte[] data) {
		String id = "f" + nextFile++;
		files.put(id, data);
		return srv.baseUrl() + "/lq2/file/" + id;
	}

	private Object uploadToken(Map<String, String> p) {
		Account a = oldAuth(p);
		String name = (p.get("file_name") == null ? "" : p.get("file_name")).replaceAll("[^A-Za-z0-9._-]", "_");
		String token = hex(12);
		String newName = a.qzId + "_" + nextFile + "_" + name;
		uploadTokens.put(token, newName);
		return Json.write(Json.obj("upload_token", token, "upload_url", srv.baseUrl() + "/lq2/api/file/upload",
				"user_meta_data", "qz" + a.qzId, "replication", "1", "new_file_name", newName));
	}

	private Object upload(Map<String, String> p, byte[] data) {
		if (uploadTokens.remove(p.get("token")) == null || data == null)
			throw new StubServer.Fail("40101");
		String url = storeFile(data);
		String expire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
		return Json.write(Json.obj("fileId", url.substring(url.lastIndexOf('/') + 1), "downloadUrl", url,
				"downloadUrlExpire", expire));
	}

	private Object downloadToken(Map<String, String> p) {
		oldAuth(p);
		String id = p.get("file_id");
		if (id == null || !files.containsKey(id))
			throw new StubServer.Fail("40404");
		return Json.write(Json.obj("download_token", hex(12), "download_url", srv.baseUrl() + "/lq2/file/" + id));
	}
}
