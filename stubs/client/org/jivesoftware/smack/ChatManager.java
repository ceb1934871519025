// Stand-in for Smack 3's org.jivesoftware.smack.ChatManager (the app's modified Smack, with public getUserChat and sendMessage(Chat, Message)).
package org.jivesoftware.smack;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Keeps the chats of one connection by participant. An incoming message goes to the chat of its
 * sender (full JID, then bare JID); without one a new chat is made and the chat listeners are told.
 */
public class ChatManager {
	private final XMPPConnection connection;
	private final Map<String, Chat> jidChats = new HashMap<String, Chat>();
	private final Set<ChatManagerListener> chatListeners = new CopyOnWriteArraySet<ChatManagerListener>();

	ChatManager(XMPPConnection connection) {
		this.connection = connection;
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Message message = (Message) packet;
				// Unlike Smack 3, which first looks a chat up by the message's thread id, this
				// stub keeps no thread ids and finds chats by sender address alone.
				Chat chat = getUserChat(message.getFrom());
				if (chat == null) {
					chat = getUserChat(StringUtils.parseBareAddress(message.getFrom()));
				}
				if (chat == null) {
					chat = createChat(message.getFrom(), false);
				}
				chat.deliver(message);
			}
		}, new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				if (!(packet instanceof Message)) {
					return false;
				}
				Message.Type type = ((Message) packet).getType();
				return type != Message.Type.groupchat && type != Message.Type.headline;
			}
		});
	}

	public void addChatListener(ChatManagerListener listener) {
		chatListeners.add(listener);
	}

	public Chat createChat(String userJID, MessageListener listener) {
		Chat chat = createChat(userJID, true);
		chat.addMessageListener(listener);
		return chat;
	}

	private Chat createChat(String userJID, boolean createdLocally) {
		Chat chat = new Chat();
		synchronized (jidChats) {
			jidChats.put(userJID, chat);
		}
		for (ChatManagerListener listener : chatListeners) {
			listener.chatCreated(chat, createdLocally);
		}
		return chat;
	}

	/** The chat made for exactly this participant string, or null. */
	public Chat getUserChat(String userJID) {
		synchronized (jidChats) {
			return jidChats.get(userJID);
		}
	}

	/** Sends the message as it is; its "to" is already set by the caller. */
	public void sendMessage(Chat chat, Message message) {
		connection.sendPacket(message);
	}
}
