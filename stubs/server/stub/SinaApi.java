// Stand-in for the Sina Weibo API v2 calls the app makes (users/show, bilateral ids and users, friendships/create).
package stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Sina users the stub knows (added by StubServer.addSinaUser) and their mutual-follow links. */
final class SinaApi {
	final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>(); // uid -> user JSON
	private final Map<String, Set<String>> mutual = new HashMap<String, Set<String>>();

	void addUser(String uid, String screenName, String baseUrl) {
		// Only these fields are filled in, far fewer than a Sina user object carries.
		users.put(uid, Json.obj("id", Long.parseLong(uid), "idstr", uid, "screen_name", screenName, "name", screenName,
				"location", "", "description", "", "url", baseUrl + "/sina/u/" + uid,
				"profile_image_url", baseUrl + "/sina/img/" + uid + ".jpg", "gender", "n"));
	}

	void link(String uid1, String uid2) {
		set(mutual, uid1).add(uid2);
		set(mutual, uid2).add(uid1);
	}

	private static Set<String> set(Map<String, Set<String>> m, String k) {
		Set<String> s = m.get(k);
		if (s == null)
			m.put(k, s = new LinkedHashSet<String>());
		return s;
	}

	private static StubServer.Fail error(int code, String text, String path) {
		return new StubServer.Fail(400, Json.write(Json.obj("error", text, "error_code", code, "request", "/2/" + path)));
	}

	Object handle(String path, Map<String, String> p) {
		String token = p.get("access_token");
		// Any non-empty access_token passes here, while the Sina API checks that the token is
		// valid.
		if (token == null || token.isEmpty())
			throw error(21301, "auth faild!", path);
		switch (path) {
		case "users/show.json":
			return Json.write(user(p.get("uid"), path));
		case "friendships/friends/bilateral/ids.json":
		case "friendships/friends/bilateral.json": {
			user(p.get("uid"), path);
			List<String> all = new ArrayList<String>(set(mutual, p.get("uid")));
			int count = Integer.parseInt(p.getOrDefault("count", "50")), page = Integer.parseInt(p.getOrDefault("page", "1"));
			List<Object> out = new ArrayList<Object>();
			for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++)
				out.add(path.contains("ids") ? (Object) Long.parseLong(all.get(i)) : users.get(all.get(i)));
			return Json.write(Json.obj(path.contains("ids") ? "ids" : "users", out, "total_number", all.size()));
		}
		case "friendships/create.json":
			for (Map<String, Object> u : users.values()) {
				if (u.get("screen_name").equals(p.get("screen_name")))
					return Json.write(u); // the follow itself changes nothing the app reads
			}
			throw error(20003, "User does not exists!", path);
		}
		throw error(10014, "Request api not found!", path);
	}

	private Map<String, Object> user(String uid, String path) {
		Map<String, Object> u = uid == null ? null : users.get(uid);
		if (u == null)
			throw error(20003, "User does not exists!", path);
		return u;
	}
}
