package de.obvara.tools.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.TrustManager;

/**
 * Creates the {@link TrustManager} instances (the trusted certificates) for
 * an {@link javax.net.ssl.SSLContext}.
 */
public interface ITrustManagerProvider {

	/**
	 * The trust managers, null for the platform default.
	 * 
	 * @return The trust managers or null
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public TrustManager[] createTrustManagers()
			throws GeneralSecurityException, IOException;
}
