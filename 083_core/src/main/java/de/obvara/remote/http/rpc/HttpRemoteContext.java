package de.obvara.remote.http.rpc;

import de.obvara.remote.core.RemoteCallConfigurationException;
import de.obvara.tools.ssl.ISslContextProvider;
import de.obvara.tools.ssl.SslContextProvider;

import java.io.Closeable;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.SSLContexts;

/**
 * The context of remote calls over HTTP: an HTTP client with its timeouts and TLS verification
 * settings, created on first use and released by {@link #close()}. With certificate verification
 * the TLS context (and host name verifier) come from the application wide
 * {@link SslContextProvider}.
 */
public class HttpRemoteContext implements Closeable {

	/**
	 * Milliseconds, as RequestConfig takes them; 30000 is 30 seconds.
	 */
	private int connectionTimeout = 30000;

	private int socketTimeout = 30000;

	private boolean sslCertificateVerification = true;

	private boolean sslHostVerification = true;

	private CloseableHttpClient httpClient;

	public HttpRemoteContext() {
		super();
	}

	/**
	 * Close the HTTP client; a later call creates a new one.
	 */
	@Override
	public synchronized void close() {
		if (httpClient != null) {
			try {
				httpClient.close();
			} catch (IOException e) {
				// nothing left to release
			}
			// Cleared even when close failed, so the next getHttpClient builds a new client.
			httpClient = null;
		}
	}

	protected CloseableHttpClient createHttpClient() throws RemoteCallConfigurationException {
		// The connection timeout bounds both connecting and waiting for a connection from the
		// pool.
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(connectionTimeout)
				.setConnectionRequestTimeout(connectionTimeout)
				.setSocketTimeout(socketTimeout)
				.build();
		// useSystemProperties lets the standard JVM proxy and TLS system properties apply.
		HttpClientBuilder builder = HttpClientBuilder.create()
				.useSystemProperties()
				.setDefaultRequestConfig(requestConfig);
		ISslContextProvider sslContextProvider = SslContextProvider.get();
		try {
			SSLContext sslContext;
			if (sslCertificateVerification) {
				sslContext = sslContextProvider.createSslContext();
			} else {
				// Without certificate verification, every server certificate chain is accepted.
				sslContext = SSLContexts.custom()
						.loadTrustMaterial(TrustAllStrategy.INSTANCE)
						.build();
			}
			builder.setSSLContext(sslContext);
		} catch (GeneralSecurityException | IOException e) {
			throw new RemoteCallConfigurationException("can not create SSL context", e); //$NON-NLS-1$
		}
		if (sslHostVerification) {
			HostnameVerifier hostnameVerifier = sslContextProvider.createHostnameVerifier();
			// If the provider gives no verifier, the builder's default verifier stays in place.
			if (hostnameVerifier != null) {
				builder.setSSLHostnameVerifier(hostnameVerifier);
			}
		} else {
			// With host verification off, any host name is accepted for the certificate.
			builder.setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE);
		}
		return builder.build();
	}

	/**
	 * The HTTP client, created on first use with the current settings.
	 * 
	 * @return The HTTP client
	 * @throws RemoteCallConfigurationException
	 */
	public synchronized HttpClient getHttpClient() throws RemoteCallConfigurationException {
		if (httpClient == null) {
			httpClient = createHttpClient();
		}
		return httpClient;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
		// Each setter drops the current client so the next getHttpClient uses the new value; a
		// client obtained earlier is closed.
		close();
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
		close();
	}

	public void setSslCertificateVerification(boolean sslCertificateVerification) {
		this.sslCertificateVerification = sslCertificateVerification;
		close();
	}

	public void setSslHostVerification(boolean sslHostVerification) {
		this.sslHostVerification = sslHostVerification;
		close();
	}

}
