// Stand-in for the Sina Weibo Android SDK's com.weibo.net.Weibo (API base URL, app key, signed-in token, sign-in without OAuth).
package com.weibo.net;

public class Weibo {

	// API v2 base with trailing slash; tests point it at the stub server with setSERVER.
	private static String SERVER = "https://api.weibo.com/2/";
	private static final String APP_KEY = "YOUR_SINA_APP_KEY";
	private static final String APP_SECRET = "YOUR_SINA_APP_SECRET";
	// Lifetime of a token handed out by authorize, in seconds (30 days).
	private static final long TOKEN_LIFETIME = 30L * 24 * 3600;

	private static Weibo instance;

	private Token accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public static String getSERVER() {
		return SERVER;
	}

	public static void setSERVER(String server) {
		SERVER = server;
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	public Token getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(AccessToken token) {
		accessToken = token;
	}

	/**
	 * Stand-in sign-in: a Sina uid (decimal digits, not 0) gets the token "stub_token_<uid>",
	 * expiring TOKEN_LIFETIME seconds from now (expiresIn is epoch seconds). Anything else fails.
	 * No network; the caller stores the token with setAccessToken.
	 */
	public AccessToken authorize(String uid) throws WeiboException {
		if (uid == null || !uid.matches("[0-9]{1,18}") || Long.parseLong(uid) == 0) {
			throw new WeiboException("authorization failed for uid " + uid);
		}
		AccessToken token = new AccessToken("stub_token_" + uid, APP_SECRET);
		token.setExpiresIn(System.currentTimeMillis() / 1000 + TOKEN_LIFETIME);
		return token;
	}
}
