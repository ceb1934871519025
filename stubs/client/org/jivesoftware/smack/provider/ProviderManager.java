// Stand-in for Smack 3's org.jivesoftware.smack.provider.ProviderManager (the app's modified Smack).
package org.jivesoftware.smack.provider;

import java.util.HashMap;
import java.util.Map;

/** Providers keyed by element name and namespace, used by the connection's reader. */
public class ProviderManager {
	private static final ProviderManager instance = new ProviderManager();

	/**
	 * Starts empty; Smack's ProviderManager also loads the providers listed in smack.providers
	 * resources when first created.
	 */
	private final Map<String, IQProvider> iqProviders = new HashMap<String, IQProvider>();
	private final Map<String, PacketExtensionProvider> extensionProviders = new HashMap<String, PacketExtensionProvider>();

	public static ProviderManager getInstance() {
		return instance;
	}

	private static String key(String elementName, String namespace) {
		return elementName + "#" + namespace;
	}

	public synchronized void addIQProvider(String elementName, String namespace, IQProvider provider) {
		iqProviders.put(key(elementName, namespace), provider);
	}

	public synchronized IQProvider getIQProvider(String elementName, String namespace) {
		return iqProviders.get(key(elementName, namespace));
	}

	public synchronized void addExtensionProvider(String elementName, String namespace,
			PacketExtensionProvider provider) {
		extensionProviders.put(key(elementName, namespace), provider);
	}

	public synchronized PacketExtensionProvider getExtensionProvider(String elementName, String namespace) {
		return extensionProviders.get(key(elementName, namespace));
	}
}
