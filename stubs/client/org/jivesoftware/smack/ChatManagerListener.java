// Stand-in for Smack 3's org.jivesoftware.smack.ChatManagerListener (the app's modified Smack).
package org.jivesoftware.smack;

public interface ChatManagerListener {
	void chatCreated(Chat chat, boolean createdLocally);
}
