// Stand-in for the Sina Weibo Android SDK's com.weibo.net.AccessToken.
package com.weibo.net;

public class AccessToken extends Token {

	public AccessToken(String token, String secret) {
		super(token, secret);
	}
}
