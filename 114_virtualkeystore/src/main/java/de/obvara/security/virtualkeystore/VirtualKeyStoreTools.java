package de.obvara.security.virtualkeystore;

import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * Helpers for filling Java key stores from virtual key store entries.
 */
public final class VirtualKeyStoreTools {

	/**
	 * Prefix of the aliases made by {@link #generateKeyStoreAlias(KeyStore)}.
	 */
	public static final String ALIAS_PREFIX = "entry"; //$NON-NLS-1$

	/**
	 * An alias not yet used in <code>keyStore</code>: the prefix followed by the lowest free
	 * number, starting at the number of entries the store holds.
	 */
	public static String generateKeyStoreAlias(KeyStore keyStore) throws KeyStoreException {
		// Starting at the size finds a free slot at once when the aliases are entry0 to
		// entry(n-1). A store holding only "entry1" has size 1, finds "entry1" taken and returns
		// "entry2".
		int index = keyStore.size();
		String alias = ALIAS_PREFIX + index;
		while (keyStore.containsAlias(alias)) {
			index++;
			alias = ALIAS_PREFIX + index;
		}
		return alias;
	}

	private VirtualKeyStoreTools() {
	}
}
