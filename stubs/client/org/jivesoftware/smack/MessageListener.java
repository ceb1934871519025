// Stand-in for Smack 3's org.jivesoftware.smack.MessageListener (the app's modified Smack).
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Message;

public interface MessageListener {
	void processMessage(Chat chat, Message message);
}
