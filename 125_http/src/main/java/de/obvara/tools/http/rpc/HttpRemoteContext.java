package de.obvara.tools.http.rpc;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.http.content.HttpContentTools;
import de.obvara.tools.http.content.HttpEntityAutoEncoder;
import de.obvara.tools.http.content.IHttpEntityDecoder;
import de.obvara.tools.http.content.IHttpEntityEncoder;
import de.obvara.tools.http.httpcomponents.StandardHttpClientBuilder;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.remote.RemoteCallConfigurationException;
import de.obvara.tools.remote.RemoteContext;
import de.obvara.tools.ssl.ConfigurableKeyManagerProvider;
import de.obvara.tools.ssl.ConfigurableSslContextProvider;
import de.obvara.tools.ssl.ConfigurableTrustManagerProvider;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * The {@link RemoteContext} for remote calls over HTTP: the HTTP client with
 * its timeouts and TLS settings, the encoder for the call parameters and the
 * decoders for the results.
 */
public class HttpRemoteContext extends RemoteContext implements
		IElementConfigurable {

	/**
	 * In milliseconds (it is passed to Socket.connect in checkConnection); 30000 is 30 seconds.
	 */
	private int connectionTimeout = 30000;

	private int socketTimeout = 30000;

	private boolean sslHostVerification = true;

	private ILocator keyStoreLocator;

	private Secret keyStorePassword;

	private Secret keyPassword;

	private String keyStoreType;

	private ILocator trustStoreLocator;

	private Secret trustStorePassword;

	private String trustStoreType;

	private IHttpEntityEncoder encoder = new HttpEntityAutoEncoder();

	/**
	 * Guarded by its own monitor, not by this. Keys are lower case.
	 */
	private final Map<String, IHttpEntityDecoder> decoders = new HashMap<>();

	/**
	 * Guarded by this. Null means the next getHttpClient creates a client from the current
	 * settings.
	 */
	private CloseableHttpClient httpClient;

	public HttpRemoteContext() {
		super();
	}

	/**
	 * Close the HTTP client; a later call creates a new one.
	 */
	public synchronized void close() {
		StreamTools.close(httpClient);
		// Cleared after closing, so the closed client is never handed out again.
		httpClient = null;
	}

	/**
	 * Read the settings from the attributes "connectionTimeout",
	 * "socketTimeout", "sslHostVerification", "keystore",
	 * "keystorePassword", "keyPassword", "keystoreType", "truststore",
	 * "truststorePassword" and "truststoreType" of {@code element}.
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		if (element == null) {
			return;
		}
		// A missing attribute keeps the current value. Each setter resets the client.
		setConnectionTimeout(ElementTools.getInt(element, "connectionTimeout", //$NON-NLS-1$
				getConnectionTimeout()));
		setSocketTimeout(ElementTools.getInt(element, "socketTimeout", //$NON-NLS-1$
				getSocketTimeout()));
		setSslHostVerification(ElementTools.getBoolean(element,
				"sslHostVerification", isSslHostVerification())); //$NON-NLS-1$
		try {
			String keyStore = ElementTools.getString(element, "keystore", null); //$NON-NLS-1$
			if (keyStore != null) {
				// Only set when the attribute is present; absence does not clear a locator set
				// earlier.
				setKeyStoreLocator(LocatorTools.createLocator(keyStore, null,
						null));
			}
			String trustStore = ElementTools.getString(element, "truststore", //$NON-NLS-1$
					null);
			if (trustStore != null) {
				setTrustStoreLocator(LocatorTools.createLocator(trustStore,
						null, null));
			}
		} catch (IOException e) {
			throw new ConfigurationException(e);
		}
		// These fields are assigned without a reset; the reset at the end makes the next client
		// use them.
		keyStorePassword = ElementTools.getSecretHide(element,
				"keystorePassword", keyStorePassword); //$NON-NLS-1$
		keyPassword = ElementTools.getSecretHide(element, "keyPassword", //$NON-NLS-1$
				keyPassword);
		keyStoreType = ElementTools.getString(element, "keystoreType", //$NON-NLS-1$
				keyStoreType);
		trustStorePassword = ElementTools.getSecretHide(element,
				"truststorePassword", trustStorePassword); //$NON-NLS-1$
		trustStoreType = ElementTools.getString(element, "truststoreType", //$NON-NLS-1$
				trustStoreType);
		reset();
	}

	protected CloseableHttpClient createHttpClient()
			throws RemoteCallConfigurationException {
		StandardHttpClientBuilder builder = new StandardHttpClientBuilder();
		builder.setConnectTimeout(getConnectionTimeout());
		builder.setSocketTimeout(getSocketTimeout());
		// A custom SSL context is built only when a key store or trust store is set. Otherwise the
		// builder's own default is used.
		if (keyStoreLocator != null || trustStoreLocator != null) {
			builder.setSSLContext(createSslContext());
		}
		if (!isSslHostVerification()) {
			// With this verifier, host names in server certificates are not checked.
			builder.setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE);
		}
		return builder.build();
	}

	protected SSLContext createSslContext()
			throws RemoteCallConfigurationException {
		ConfigurableSslContextProvider provider = new ConfigurableSslContextProvider();
		// The key store and trust store are set up independently; either one may be absent.
		if (keyStoreLocator != null) {
			ConfigurableKeyManagerProvider keyManagerProvider = new ConfigurableKeyManagerProvider();
			keyManagerProvider.setKeyStoreLocator(keyStoreLocator);
			keyManagerProvider.setKeyStorePassword(keyStorePassword);
			keyManagerProvider.setKeyPassword(keyPassword);
			keyManagerProvider.setKeyStoreType(keyStoreType);
			provider.setKeyManagerProvider(keyManagerProvider);
		}
		if (trustStoreLocator != null) {
			ConfigurableTrustManagerProvider trustManagerProvider = new ConfigurableTrustManagerProvider();
			trustManagerProvider.setTrustStoreLocator(trustStoreLocator);
			trustManagerProvider.setTrustStorePassword(trustStorePassword);
			trustManagerProvider.setTrustStoreType(trustStoreType);
			provider.setTrustManagerProvider(trustManagerProvider);
		}
		try {
			return provider.createSslContext();
		} catch (GeneralSecurityException | IOException e) {
			throw new RemoteCallConfigurationException(
					"can not create SSL context", e); //$NON-NLS-1$
		}
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * The decoder for results of {@code contentType}: a registered one or the
	 * standard decoder for this type, {@code defaultDecoder} if none.
	 * 
	 * @param contentType
	 * @param defaultDecoder
	 * @return The decoder
	 */
	public IHttpEntityDecoder getDecoder(String contentType,
			IHttpEntityDecoder defaultDecoder) {
		// "Text/HTML; charset=UTF-8" gives the key "text/html". The fallback below gets the full
		// content type, parameters included.
		String name = contentType == null ? null : contentType.split(";")[0] //$NON-NLS-1$
				.trim().toLowerCase();
		IHttpEntityDecoder decoder;
		synchronized (decoders) {
			// A null content type skips the registry and goes straight to HttpContentTools.
			decoder = name == null ? null : decoders.get(name);
		}
		if (decoder != null) {
			return decoder;
		}
		return HttpContentTools.selectDecoder(contentType, defaultDecoder);
	}

	/**
	 * The encoder for the call parameters.
	 * 
	 * @return The encoder
	 */
	public IHttpEntityEncoder getEncoder() {
		return encoder;
	}

	/**
	 * The HTTP client, created on first use.
	 * 
	 * @return The HTTP client
	 * @throws RemoteCallConfigurationException
	 */
	public synchronized HttpClient getHttpClient()
			throws RemoteCallConfigurationException {
		// Lazy creation under this lock, so concurrent callers share one client.
		if (httpClient == null) {
			httpClient = createHttpClient();
		}
		return httpClient;
	}

	public ILocator getKeyStoreLocator() {
		return keyStoreLocator;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public ILocator getTrustStoreLocator() {
		return trustStoreLocator;
	}

	public boolean isSslHostVerification() {
		return sslHostVerification;
	}

	/**
	 * Use {@code decoder} for results of {@code contentType}.
	 * 
	 * @param contentType
	 * @param decoder
	 */
	public void registerDecoder(String contentType, IHttpEntityDecoder decoder) {
		synchronized (decoders) {
			// Lower cased to match getDecoder. The key is neither trimmed nor stripped of
			// parameters, so register the bare media type. contentType must not be null.
			decoders.put(contentType.toLowerCase(), decoder);
		}
	}

	/**
	 * Discard the HTTP client, for example after a failure; a new one is
	 * created on the next call.
	 */
	public void reset() {
		close();
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
		// Every setting that goes into the client resets it. setEncoder does not, because the
		// encoder is read on each call.
		reset();
	}

	public void setEncoder(IHttpEntityEncoder encoder) {
		this.encoder = encoder;
	}

	public void setKeyPassword(char[] password) {
		// Wraps the characters in a Secret and resets the client, like the Secret overload.
		setKeyPassword(Secret.hide(password));
	}

	public void setKeyPassword(Secret password) {
		this.keyPassword = password;
		reset();
	}

	public void setKeyStoreLocator(ILocator keyStoreLocator) {
		this.keyStoreLocator = keyStoreLocator;
		reset();
	}

	public void setKeyStorePassword(char[] password) {
		setKeyStorePassword(Secret.hide(password));
	}

	public void setKeyStorePassword(Secret password) {
		this.keyStorePassword = password;
		reset();
	}

	public void setKeyStoreType(String keyStoreType) {
		this.keyStoreType = keyStoreType;
		reset();
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
		reset();
	}

	public void setSslHostVerification(boolean sslHostVerification) {
		this.sslHostVerification = sslHostVerification;
		reset();
	}

	public void setTrustStoreLocator(ILocator trustStoreLocator) {
		this.trustStoreLocator = trustStoreLocator;
		reset();
	}

	public void setTrustStorePassword(char[] password) {
		setTrustStorePassword(Secret.hide(password));
	}

	public void setTrustStorePassword(Secret password) {
		this.trustStorePassword = password;
		reset();
	}

	public void setTrustStoreType(String trustStoreType) {
		this.trustStoreType = trustStoreType;
		reset();
	}
}
