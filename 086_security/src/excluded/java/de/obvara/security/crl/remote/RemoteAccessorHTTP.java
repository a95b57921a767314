/*
 * Fetches the bytes of a CRL or OCSP resource with a single HTTP GET. download(IRemoteAccessInfo)
 * casts the info to its HTTP form and passes on its URL. Each call builds a fresh client from the
 * current connect and socket timeouts and the SSL context from SSLEnvironment, so setter changes
 * apply to the next download.
 */
package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.tools.http.httpcomponents.StandardHttpClientBuilder;
import de.obvara.tools.ssl.SSLEnvironment;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * A generic CRL/OCSP accessor using protocol HTTP.
 * 
 * 
 */
public class RemoteAccessorHTTP implements IRemoteAccessor {

	private int connectTimeout = 5000;

	private int socketTimeout = 15000;

	@Override
	public byte[] download(IRemoteAccessInfo remoteAccessInfo)
			throws IOException {
		// Any other info type fails here with a ClassCastException.
		return download(((RemoteAccessInfoHTTP) remoteAccessInfo).getUrl());
	}

	protected byte[] download(String urlString) throws IOException {
		StandardHttpClientBuilder builder = new StandardHttpClientBuilder()
				.setConnectTimeout(getConnectTimeout())
				.setSocketTimeout(getSocketTimeout());
		try {
			builder.setSSLContext(SSLEnvironment.get().createSslContext());
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		// Starts as null so the finally block has nothing to consume when execute throws.
		HttpEntity httpEntity = null;
		try (CloseableHttpClient httpClient = builder.build()) {
			HttpResponse httpResponse = httpClient.execute(new HttpGet(
					urlString));
			httpEntity = httpResponse.getEntity();
			// Only status 200 returns a body; any other status, including other 2xx codes, becomes
			// an IOException carrying the status line.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] byteArray = EntityUtils.toByteArray(httpEntity);
				return byteArray;
			}
			throw new IOException("HTTP GET failed with: "
					+ httpResponse.getStatusLine());
		} finally {
			EntityUtils.consumeQuietly(httpEntity);
		}
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

}
