// Stand-in for Smack 3's org.jivesoftware.smack.ConnectionListener (the app's modified Smack).
package org.jivesoftware.smack;

public interface ConnectionListener {
	void connectionClosed();

	void connectionClosedOnError(Exception e);

	void reconnectingIn(int seconds);

	void reconnectionSuccessful();

	void reconnectionFailed(Exception e);
}
