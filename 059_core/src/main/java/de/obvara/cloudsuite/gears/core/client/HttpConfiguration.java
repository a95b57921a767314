package de.obvara.cloudsuite.gears.core.client;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/**
 * The HTTP transport settings of a {@link Protocol}: timeouts (milliseconds, 0 means no timeout),
 * proxy use and TLS. A null hostname verifier or SSL context keeps the client's default.
 */
public class HttpConfiguration {

	/**
	 * Defaults to 0, that is no timeout, as does readTimeout.
	 */
	private int connectTimeout;

	private HostnameVerifier hostnameVerifier;

	private int readTimeout;

	private SSLContext sslContext;

	/**
	 * Defaults to false.
	 */
	private boolean useProxy;

	/**
	 * All settings start at their defaults: no timeouts, no proxy, and the client's default TLS
	 * handling.
	 */
	public HttpConfiguration() {
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public SSLContext getSslContext() {
		return sslContext;
	}

	public boolean isUseProxy() {
		return useProxy;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setSslContext(SSLContext sslContext) {
		this.sslContext = sslContext;
	}

	public void setUseProxy(boolean useProxy) {
		this.useProxy = useProxy;
	}

}
