package de.obvara.security.device.csc.client;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/**
 * The HTTP transport settings of the CSC client: timeouts, proxy use and TLS.
 * <p>
 * Read from a nested args value with the keys "connectTimeout" and "readTimeout" (milliseconds,
 * 0 means no timeout), "useProxy" (boolean), "hostnameVerifier" ({@link HostnameVerifier}) and
 * "sslContext" ({@link SSLContext}).
 */
public class HttpConfiguration {

	public static final String ARG_CONNECT_TIMEOUT = "connectTimeout"; //$NON-NLS-1$

	public static final String ARG_READ_TIMEOUT = "readTimeout"; //$NON-NLS-1$

	public static final String ARG_USE_PROXY = "useProxy"; //$NON-NLS-1$

	public static final String ARG_HOSTNAME_VERIFIER = "hostnameVerifier"; //$NON-NLS-1$

	public static final String ARG_SSL_CONTEXT = "sslContext"; //$NON-NLS-1$

	/**
	 * The configuration in the argument <code>name</code> of <code>args</code>; with no such
	 * argument all settings keep their defaults.
	 */
	public static HttpConfiguration from(IArgs args, String name) {
		HttpConfiguration configuration = new HttpConfiguration();
		// Without the nested argument, every field keeps its Java default: no timeouts, no proxy,
		// and a null verifier and context.
		IArgs configArgs = ArgTools.getArgs(args, name, null);
		if (configArgs != null) {
			// Each missing key falls back to the same value as a missing argument, so both cases
			// behave alike.
			configuration.connectTimeout = ArgTools.getInt(configArgs, ARG_CONNECT_TIMEOUT, 0);
			configuration.readTimeout = ArgTools.getInt(configArgs, ARG_READ_TIMEOUT, 0);
			configuration.useProxy = ArgTools.getBool(configArgs, ARG_USE_PROXY, false);
			configuration.hostnameVerifier = ArgTools.get(configArgs, ARG_HOSTNAME_VERIFIER, HostnameVerifier.class,
					null);
			configuration.sslContext = ArgTools.get(configArgs, ARG_SSL_CONTEXT, SSLContext.class, null);
		}
		return configuration;
	}

	private int connectTimeout;

	private HostnameVerifier hostnameVerifier;

	private int readTimeout;

	private SSLContext sslContext;

	private boolean useProxy;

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

	@Override
	public String toString() {
		// For the SSL context only its protocol is shown, or "default" when none is set.
		return String.format("HttpConfiguration(connectTimeout=%d, readTimeout=%d, useProxy=%s, hostnameVerifier=%s, sslContext=%s)",
				connectTimeout, readTimeout, useProxy, hostnameVerifier, sslContext == null ? "default" : sslContext.getProtocol());
	}

}
