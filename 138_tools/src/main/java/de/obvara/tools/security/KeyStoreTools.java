package de.obvara.tools.security;

import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

/**
 * Helpers for JCA {@link KeyStore} instances.
 */
public class KeyStoreTools {

	/**
	 * A {@link KeyStore} of {@code type} loaded from {@code locator}.
	 * 
	 * @param locator
	 * @param type
	 * @param password
	 *            The store password or null
	 * @return The key store
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public static KeyStore createJavaKeyStore(ILocator locator, String type,
			char[] password) throws GeneralSecurityException, IOException {
		KeyStore keyStore = KeyStore.getInstance(type);
		InputStream is = locator.getInputStream();
		try {
			// By the KeyStore contract, a null password loads the store without checking its
			// integrity.
			keyStore.load(is, password);
		} finally {
			// Closed in finally so the stream is released also when the password is wrong or the
			// data is corrupt.
			StreamTools.close(is);
		}
		return keyStore;
	}

	/**
	 * A {@link KeyStore} of {@code type} loaded from {@code locator}.
	 * 
	 * @param locator
	 * @param type
	 * @param password
	 *            The store password or null
	 * @return The key store
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public static KeyStore createJavaKeyStore(ILocator locator, String type,
			Secret password) throws GeneralSecurityException, IOException {
		char[] chars = CryptoTools.getChars(password);
		try {
			return createJavaKeyStore(locator, type, chars);
		} finally {
			if (chars != null) {
				// The password chars are overwritten after loading, on success and on failure, so
				// they do not stay in memory.
				Arrays.fill(chars, ' ');
			}
		}
	}

	private KeyStoreTools() {
		super();
	}
}
