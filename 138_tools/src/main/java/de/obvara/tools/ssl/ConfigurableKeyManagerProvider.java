package de.obvara.tools.ssl;

import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * An {@link IKeyManagerProvider} for the keys in a {@link KeyStore}, given
 * directly or loaded from a locator. Without key store the platform default
 * is used.
 */
public class ConfigurableKeyManagerProvider implements IKeyManagerProvider {

	private KeyStore keyStore;

	private ILocator keyStoreLocator;

	private Secret keyStorePassword;

	private String keyStoreType;

	private Secret keyPassword;

	public ConfigurableKeyManagerProvider() {
		super();
	}

	@Override
	public KeyManager[] createKeyManagers() throws GeneralSecurityException,
			IOException {
		// Null makes the SSL context fall back to the platform default key managers.
		KeyStore tempKeyStore = getKeyStoreEffective();
		if (tempKeyStore == null) {
			return null;
		}
		// Without a separate key password, the keys are read with the store password.
		Secret password = keyPassword == null ? keyStorePassword : keyPassword;
		char[] chars = CryptoTools.getChars(password);
		try {
			KeyManagerFactory factory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// A missing password is passed as an empty one.
			factory.init(tempKeyStore, chars == null ? new char[0] : chars);
			return factory.getKeyManagers();
		} finally {
			// The password copy is overwritten in finally, even when the factory fails, so it is
			// not left in memory.
			if (chars != null) {
				Arrays.fill(chars, ' ');
			}
		}
	}

	public Secret getKeyPassword() {
		return keyPassword;
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	/**
	 * The key store given or loaded from the locator, null if there is none.
	 * 
	 * @return The key store or null
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	protected KeyStore getKeyStoreEffective() throws GeneralSecurityException,
			IOException {
		// A given key store wins over the locator; a loaded store is not cached, so each call
		// reads the locator again.
		if (keyStore != null) {
			return keyStore;
		}
		if (keyStoreLocator == null) {
			return null;
		}
		return loadKeyStore(keyStoreLocator, keyStoreType, keyStorePassword);
	}

	public ILocator getKeyStoreLocator() {
		return keyStoreLocator;
	}

	public Secret getKeyStorePassword() {
		return keyStorePassword;
	}

	public String getKeyStoreType() {
		return keyStoreType;
	}

	/**
	 * Load the key store of {@code type} (the platform default if null) from
	 * {@code locator}.
	 * 
	 * @param locator
	 * @param type
	 * @param password
	 * @return The key store
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	protected static KeyStore loadKeyStore(ILocator locator, String type,
			Secret password) throws GeneralSecurityException, IOException {
		// Null type selects the platform default type.
		KeyStore result = KeyStore.getInstance(type == null ? KeyStore
				.getDefaultType() : type);
		char[] chars = CryptoTools.getChars(password);
		InputStream is = locator.getInputStream();
		try {
			// A null stream creates an empty store; with a null password the store is loaded
			// without an integrity check.
			result.load(is, chars);
		} finally {
			// The stream is closed and the password wiped even when loading fails.
			StreamTools.close(is);
			if (chars != null) {
				Arrays.fill(chars, ' ');
			}
		}
		return result;
	}

	public void setKeyPassword(Secret keyPassword) {
		this.keyPassword = keyPassword;
	}

	public void setKeyStore(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	public void setKeyStoreLocator(ILocator keyStoreLocator) {
		this.keyStoreLocator = keyStoreLocator;
	}

	public void setKeyStorePassword(Secret keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	public void setKeyStoreType(String keyStoreType) {
		this.keyStoreType = keyStoreType;
	}
}
