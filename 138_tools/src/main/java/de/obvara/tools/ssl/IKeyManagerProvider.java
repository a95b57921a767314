package de.obvara.tools.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;

/**
 * Creates the {@link KeyManager} instances (the client or server key
 * material) for an {@link javax.net.ssl.SSLContext}.
 */
public interface IKeyManagerProvider {

	/**
	 * The key managers, null for the platform default.
	 * 
	 * @return The key managers or null
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public KeyManager[] createKeyManagers() throws GeneralSecurityException,
			IOException;
}
