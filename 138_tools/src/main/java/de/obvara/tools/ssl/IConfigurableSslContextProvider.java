package de.obvara.tools.ssl;

/**
 * An {@link ISslContextProvider} whose key and trust material and protocol
 * can be set.
 */
public interface IConfigurableSslContextProvider extends ISslContextProvider {

	/**
	 * Null here means the application-wide provider, looked up when a context is created, not
	 * copied now.
	 */
	public IKeyManagerProvider getKeyManagerProvider();

	public String getProtocol();

	public String getProvider();

	public ITrustManagerProvider getTrustManagerProvider();

	/**
	 * Set the source of the key managers (null for the application default,
	 * see {@link KeyManagerProvider}).
	 * 
	 * @param keyManagerProvider
	 */
	public void setKeyManagerProvider(IKeyManagerProvider keyManagerProvider);

	/**
	 * Set the TLS protocol, for example "TLSv1.3".
	 * 
	 * @param protocol
	 */
	public void setProtocol(String protocol);

	/**
	 * Set the JCA provider of the {@link javax.net.ssl.SSLContext} (null for
	 * any).
	 * 
	 * @param provider
	 */
	public void setProvider(String provider);

	/**
	 * Set the source of the trust managers (null for the application
	 * default, see {@link TrustManagerProvider}).
	 * 
	 * @param trustManagerProvider
	 */
	public void setTrustManagerProvider(
			ITrustManagerProvider trustManagerProvider);
}
