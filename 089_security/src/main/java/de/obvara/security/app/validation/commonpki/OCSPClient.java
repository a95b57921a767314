/*
 * Sends one OCSP request over HTTP POST to a given URL and decodes the reply into an OCSPResp.
 * Timeouts and an optional SSL context are set through the setters and must be set before
 * sendRequest, which builds and closes a new HTTP client on each call. Failures while encoding the
 * request, non-200 replies, decoding errors and transport IOExceptions are each logged and
 * rethrown as OCSPException.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.tools.http.httpcomponents.StandardHttpClientBuilder;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Build a basic ocsp requester.
 * 
 */
public class OCSPClient
{

	private static final Logger Log = LoggerFactory
			.getLogger(OCSPClient.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Passed unchanged to setConnectTimeout of the client builder; readTimeout below goes to
	 * setSocketTimeout.
	 */
	private int connectTimeout = 5000;

	private int readTimeout = 15000;

	/**
	 * Null unless set, and handed to the builder as is on every request.
	 */
	private SSLContext sslContext;

	public OCSPClient()
	{
		super();
	}

	public int getConnectTimeout()
	{
		return connectTimeout;
	}

	public int getReadTimeout()
	{
		return readTimeout;
	}

	public SSLContext getSslContext()
	{
		return sslContext;
	}

	public OCSPResp sendRequest(OCSPReq request, String url)
			throws OCSPException
	{
		Log.debug("Sending OCSP request to " + url);

		byte[] requestData = null;
		try
		{
			// The request is encoded before any connection is made, so an encoding failure never
			// touches the network; the thrown exception carries only a message, and the cause is
			// only logged.
			requestData = request.getEncoded();
		}
		catch (final IOException e)
		{
			Log.warn("Error encoding ocsp request: " + e.getMessage(), e);
			throw new OCSPException(Msg
					.getString("CommonPKIOCSPService.HTTPErrorEncodeData"));
		}
		// A new client per call keeps the settings of this instance at the time of the call;
		// changing a timeout affects only later requests.
		final StandardHttpClientBuilder clientBuilder = new StandardHttpClientBuilder()
				.setConnectTimeout(getConnectTimeout()).setSocketTimeout(
						getReadTimeout());
		clientBuilder.setSSLContext(getSslContext());

		HttpEntity entity = null;
		// try-with-resources closes the client when the request ends, whether it succeeds or
		// fails.
		try (final CloseableHttpClient client = clientBuilder.build();)
		{
			final HttpPost method = new HttpPost(url);
			method.addHeader("Content-Type", "application/ocsp-request");
			method.addHeader("Accept", "application/ocsp-response");
			method.setEntity(new ByteArrayEntity(requestData));
			final HttpResponse response = client.execute(method);
			entity = response.getEntity();
			// Only status 200 is accepted; any other code, including other 2xx codes, becomes an
			// OCSPException carrying the URL, the code and the status line.
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode())
			{
				Log.warn("OCSP request failed, RC="
						+ response.getStatusLine().getStatusCode());
				final String responseMsg = response.getStatusLine()
						.toString();
				throw new OCSPException(Msg
						.getString(
								"CommonPKIOCSPService.HTTPErrorbadResponse",
								url,
								String.valueOf(response.getStatusLine()
										.getStatusCode()), responseMsg));
			}
			// The whole body is read into memory before decoding; a decoding failure is caught
			// here, so the outer catch only sees transport and read errors.
			final byte[] responseData = EntityUtils.toByteArray(entity);
			try
			{
				return new OCSPResp(responseData);
			}
			catch (final IOException e)
			{
				Log.warn("Error decoding ocsp response: " + e.getMessage(), e);
				throw new OCSPException(
						Msg.getString("CommonPKIOCSPService.HTTPErrorDecodeData"));
			}
		}
		catch (final IOException ex)
		{
			Log.warn("Error requesting ocsp status info: " + ex.getMessage(),
					ex);
			throw new OCSPException(ex);
		}
		finally
		{
			// Runs on every path so the response body is released even after a failure;
			// EntityUtils.consumeQuietly does nothing when entity is still null because execute
			// failed.
			EntityUtils.consumeQuietly(entity);
		}
	}

	public void setConnectTimeout(int connectTimeout)
	{
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout)
	{
		this.readTimeout = readTimeout;
	}

	public void setSslContext(SSLContext sslContext)
	{
		this.sslContext = sslContext;
	}

}
