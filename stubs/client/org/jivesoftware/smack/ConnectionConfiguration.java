// Stand-in for Smack 3's org.jivesoftware.smack.ConnectionConfiguration (the app's modified Smack).
package org.jivesoftware.smack;

/** Host and port of the chat server. Plain TCP: no TLS, no compression, SASL PLAIN only. */
public class ConnectionConfiguration {
	private final String host;
	private final int port;

	public ConnectionConfiguration(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
