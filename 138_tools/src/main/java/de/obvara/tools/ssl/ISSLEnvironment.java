package de.obvara.tools.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

/**
 * The application wide source of {@link SSLContext} instances.
 */
public interface ISSLEnvironment {

	/**
	 * A new {@link SSLContext} with the default key and trust material.
	 * 
	 * @return A new {@link SSLContext}
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public SSLContext createSslContext() throws GeneralSecurityException,
			IOException;

	/**
	 * A new {@link SSLContext} with {@code keyManagers} and the default trust
	 * material.
	 * 
	 * @param keyManagers
	 * @return A new {@link SSLContext}
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public SSLContext createSslContext(KeyManager[] keyManagers)
			throws GeneralSecurityException, IOException;
}
