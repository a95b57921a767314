package de.obvara.security.ssl;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.keystore.KeyStoreTools;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * Helper functions
 */
public class KeyManagerTools {

	/**
	 * Create KeyManagers from a {@link IX509PublicKeyCertificate} instance.
	 * 
	 * @param certificate
	 *            The certificate to create a {@link KeyManager} for
	 * @param password
	 *            The password protecting the key
	 * @return The key managers of a "SunX509" {@link KeyManagerFactory}
	 */
	public static KeyManager[] createKeyManagers(IX509PublicKeyCertificate certificate, Secret password)
			throws IOException, GeneralSecurityException {
		// The same password protects the keystore entry and initializes the factory.
		KeyStore keystore = KeyStoreTools.createJavaKeyStore(certificate, password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		// A null password throws a NullPointerException at this point.
		kmf.init(keystore, password.getChars());
		return kmf.getKeyManagers();
	}

	/**
	 * Restricted constructor
	 */
	private KeyManagerTools() {
		super();
	}

}
