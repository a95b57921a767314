package de.obvara.tools.http.httpcomponents;

import org.apache.http.client.HttpClient;

/**
 * Creates the HTTP clients of the application, configured by a
 * {@link StandardHttpClientBuilder}.
 */
public class HttpClientFactory {

	/**
	 * Created eagerly. The constructor is protected so subclasses can exist, but get always
	 * returns this instance.
	 */
	private static final HttpClientFactory ACTIVE = new HttpClientFactory();

	/**
	 * @return The factory in use.
	 */
	public static HttpClientFactory get() {
		return ACTIVE;
	}

	protected HttpClientFactory() {
		super();
	}

	/**
	 * @return A new client; the caller closes it when it is a
	 *         {@link java.io.Closeable}.
	 */
	public HttpClient createHttpClient() {
		// Each call builds a separate client; nothing is pooled or shared here.
		return new StandardHttpClientBuilder().build();
	}

}
