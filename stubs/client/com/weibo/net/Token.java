// Stand-in for the Sina Weibo Android SDK's com.weibo.net.Token (OAuth2 access token).
package com.weibo.net;

public class Token {

	private String token;
	private String secret;
	// Absolute expiry in epoch seconds (0 = unknown), as MoreSetActivity.checkSinaExpiresIn compares it.
	private long expiresIn = 0;

	public Token(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}
}
