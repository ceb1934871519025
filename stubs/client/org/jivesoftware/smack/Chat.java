// Stand-in for Smack 3's org.jivesoftware.smack.Chat (the app's modified Smack).
package org.jivesoftware.smack;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.packet.Message;

/** A conversation with one participant; incoming messages go to its listeners. */
public class Chat {
	private final Set<MessageListener> listeners = new CopyOnWriteArraySet<MessageListener>();

	/** A null listener is ignored. */
	public void addMessageListener(MessageListener listener) {
		if (listener == null) {
			return;
		}
		listeners.add(listener);
	}

	void deliver(Message message) {
		for (MessageListener listener : listeners) {
			listener.processMessage(this, message);
		}
	}
}
