/*
 * Collects timeouts, an auth scheme registry, a credentials provider and TLS settings, then turns
 * them into an Apache HttpClient. The constructor hands the new builder to
 * OSDependentConfigurationOutlet.get() before any caller setter runs, so callers can overwrite
 * whatever that hook applied. build reads the fields at call time and adds a response interceptor,
 * the JVM default proxy selector and a fixed proxy auth scheme order. Setters return this for
 * chaining.
 */
package de.obvara.tools.http.httpcomponents;

import java.net.ProxySelector;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Lookup;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;

/**
 * Simple builder for clients to allow for framework specific customization.
 * 
 */
public class StandardHttpClientBuilder {

	private Lookup<AuthSchemeProvider> authSchemeRegistry;

	/**
	 * Milliseconds, as RequestConfig expects; 30000 means 30 seconds, and the socket timeout below
	 * uses the same unit and default.
	 */
	private int connectTimeout = 30000;

	private CredentialsProvider credentialsProvider;

	private int socketTimeout = 30000;

	private HostnameVerifier hostnameVerifier;

	private SSLContext sslContext;

	public StandardHttpClientBuilder() {
		// The hook's settings act as defaults, and getCredentialsProvider lets callers read back a
		// provider the hook installed.
		OSDependentConfigurationOutlet.get().configureClientBuilder(this);
	}

	/**
	 * Build the framework specific client.
	 * 
	 * @return The created client.
	 */
	public CloseableHttpClient build() {
		// Copying RequestConfig.DEFAULT changes only the timeouts and proxy auth order; a proxy
		// offering several schemes is answered with NTLM first, then Digest, then Basic.
		RequestConfig cfg = RequestConfig.copy(RequestConfig.DEFAULT).setConnectTimeout(connectTimeout)
				.setSocketTimeout(socketTimeout)
				.setProxyPreferredAuthSchemes(Arrays.asList("NTLM", "Digest", "Basic"))
				.build();

		// The default selector is read on each build call, so a changed JVM-wide selector affects
		// only clients built afterwards.
		SystemDefaultRoutePlanner proxyPlanner = new SystemDefaultRoutePlanner(ProxySelector.getDefault());

		// Each call creates a separate client from the current field values, so one builder can
		// produce several clients.
		return HttpClientBuilder.create()
				.addInterceptorLast(new CredentialCleanupResponseInterceptor())
				.setDefaultAuthSchemeRegistry(authSchemeRegistry)
				.setDefaultCredentialsProvider(credentialsProvider)
				.setDefaultRequestConfig(cfg).setRoutePlanner(proxyPlanner)
				.setSSLHostnameVerifier(hostnameVerifier)
				.setSSLContext(sslContext)
				.build();
	}

	/**
	 * @return the credentialsProvider
	 */
	public CredentialsProvider getCredentialsProvider() {
		return credentialsProvider;
	}

	/**
	 * @param authSchemeRegistry
	 *            the authSchemeRegistry to set
	 */
	public StandardHttpClientBuilder setAuthSchemeRegistry(
			Lookup<AuthSchemeProvider> authSchemeRegistry) {
		this.authSchemeRegistry = authSchemeRegistry;
		return this;
	}

	/**
	 * @param connectTimeout
	 *            the connectTimeout to set
	 */
	public StandardHttpClientBuilder setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
		return this;
	}

	/**
	 * @param credentialsProvider
	 *            the credentialsProvider to set
	 */
	public StandardHttpClientBuilder setCredentialsProvider(
			CredentialsProvider credentialsProvider) {
		this.credentialsProvider = credentialsProvider;
		return this;
	}

	/**
	 * @param socketTimeout
	 *            the socketTimeout to set
	 */
	public StandardHttpClientBuilder setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
		return this;
	}

	public final StandardHttpClientBuilder setSSLContext(SSLContext sslContext) {
		this.sslContext = sslContext;
		return this;
	}

	public final StandardHttpClientBuilder setSSLHostnameVerifier(
			HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
		return this;
	}

}
