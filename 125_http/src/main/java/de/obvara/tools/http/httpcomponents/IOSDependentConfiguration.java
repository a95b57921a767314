package de.obvara.tools.http.httpcomponents;

import org.apache.http.impl.client.HttpClientBuilder;

/**
 * A platform specific configuration of the HTTP client infrastructure (for
 * example credentials). Implementations are found as providers; the
 * {@link OSDependentConfigurationOutlet} keeps the one in use.
 */
public interface IOSDependentConfiguration {

	/**
	 * Configure a {@link StandardHttpClientBuilder} when it is created.
	 * 
	 * @param clientBuilder
	 */
	void configureClientBuilder(StandardHttpClientBuilder clientBuilder);

	/**
	 * Configure a plain {@link HttpClientBuilder}.
	 * 
	 * @param clientBuilder
	 */
	void configureHttpClient(HttpClientBuilder clientBuilder);

	/**
	 * @return True, if this configuration can be used on the running platform.
	 */
	boolean isSupported();

}
