package de.obvara.tools.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/**
 * Creates the {@link SSLContext} (and {@link HostnameVerifier}) for TLS
 * connections.
 */
public interface ISslContextProvider {

	/**
	 * The {@link HostnameVerifier} to use with the context, null for the
	 * default verification.
	 * 
	 * @return The {@link HostnameVerifier} or null
	 */
	public HostnameVerifier createHostnameVerifier();

	/**
	 * A new, independent provider with the configuration of this one that can
	 * be changed.
	 * 
	 * @return A new {@link IConfigurableSslContextProvider}
	 */
	public IConfigurableSslContextProvider createProvider();

	/**
	 * A new, initialized {@link SSLContext}.
	 * 
	 * @return A new {@link SSLContext}
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public SSLContext createSslContext() throws GeneralSecurityException,
			IOException;
}
