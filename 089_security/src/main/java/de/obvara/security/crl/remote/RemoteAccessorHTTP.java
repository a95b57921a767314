/*
 * Downloads content over HTTP or HTTPS. download(IRemoteAccessInfo) casts the access info, takes
 * its URL and passes it to download(String). That method builds a client with this accessor's
 * connect and socket timeouts and an SSL context from the shared provider, sends one GET and
 * returns the whole response body. The timeouts are read at the start of each download, so the
 * setters only affect later calls.
 */
package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.tools.http.httpcomponents.StandardHttpClientBuilder;
import de.obvara.tools.ssl.SslContextProvider;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public class RemoteAccessorHTTP implements IRemoteAccessor {

	/**
	 * The connection timeout in millis.
	 */
	private int connectTimeout = 5000;

	/**
	 * The socket timeout in millis. (used for read).
	 */
	private int socketTimeout = 15000;

	@Override
	public byte[] download(IRemoteAccessInfo accessInfo) throws IOException {
		// Callers must pass an HTTP access info; any other implementation fails here with a
		// ClassCastException.
		RemoteAccessInfoHTTP httpInfo = (RemoteAccessInfoHTTP) accessInfo;
		String url = httpInfo.getUrl();
		return download(url);
	}

	protected byte[] download(String url) throws IOException {
		StandardHttpClientBuilder clientBuilder = new StandardHttpClientBuilder()
				.setConnectTimeout(getConnectTimeout())
				.setSocketTimeout(getSocketTimeout());
		// Declared outside the try so that the finally block can release the entity.
		HttpEntity entity = null;
		try {
			// A failure to create the SSL context is rethrown as an IOException, so callers only
			// have to handle one exception type.
			clientBuilder.setSSLContext(SslContextProvider.get().createSslContext());
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		try (CloseableHttpClient client = clientBuilder.build()) {
			HttpGet method = new HttpGet(url);
			HttpResponse response = client.execute(method);
			entity = response.getEntity();
			// Any status other than 200, such as 204 or 404, fails with an IOException that
			// carries the status line.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("HTTP GET failed with: " + response.getStatusLine());
			}
			return EntityUtils.toByteArray(entity);
		} finally {
			// Runs on every path, including the non-200 path. The entity stays null if execute
			// threw, which consumeQuietly accepts.
			EntityUtils.consumeQuietly(entity);
		}
	}

	/**
	 * @return Returns the connectTimeout.
	 */
	public int getConnectTimeout() {
		return connectTimeout;
	}

	/**
	 * @return Returns the socketTimeout.
	 */
	public int getSocketTimeout() {
		return socketTimeout;
	}

	/**
	 * @param connectTimeout
	 *            The connectTimeout to set.
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * @param socketTimeout
	 *            The socketTimeout to set.
	 */
	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

}
