/*
 * Sends CMP messages to one fixed URL by HTTP POST and decodes the reply as a PKIMessage. send
 * encodes the request and posts it through the client held by the HttpRemoteContext. Any non-200
 * status goes to handleError, which always throws. Otherwise the whole body is read and decoded.
 * open and close do nothing.
 */
package de.obvara.security.cmp;

import de.obvara.tools.http.rpc.HttpRemoteContext;
import de.obvara.tools.remote.RemoteCallConfigurationException;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.asn1.cmp.PKIMessage;

public class HTTPCMPConnection implements ICMPConnection {

	private final String url;
	private final HttpRemoteContext context;

	public HTTPCMPConnection(String url) {
		this(url, new HttpRemoteContext());
	}

	public HTTPCMPConnection(String url, HttpRemoteContext context) {
		super();
		this.url = url;
		this.context = context;
	}

	@Override
	public void close() throws IOException {
	}

	public HttpRemoteContext getContext() {
		return context;
	}

	public String getUrl() {
		return url;
	}

	protected void handleError(HttpResponse response) throws IOException {
		StatusLine statusLine = response.getStatusLine();
		int code = statusLine.getStatusCode();
		// A 500 body is read as text whose first line may hold "code;message". For example, a
		// first line "E42;bad request" gives message "bad request" and code "E42". A line without
		// ';' is used for both.
		if (code == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
			// try to interpret errors
			String errorText;
			String first;
			try {
				errorText = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				// If the body can't be read, the exception class and message are used as the error
				// text, so the thrown IOException still carries content.
				errorText = e.getClass() + "\n" + "can't read entity content ("
						+ e.getMessage() + ")";
			}
			String errorCode = StringTools.getFirstLine(errorText);
			String[] subparts = errorCode.split("\\;", 2);
			first = subparts[0];
			String message = first;
			if (subparts.length > 1) {
				message = subparts[1];
			}
			throw new IOException(message + "(" + first + "), " + errorText);
		} else {
			try {
				// The body is consumed so the underlying connection is released before the status
				// line is reported.
				EntityUtils.consume(response.getEntity());
			} catch (IOException e) {
				// ignore, the status is reported below
			}
			throw new IOException(statusLine.toString() + "(" + code + ")");
		}
	}

	@Override
	public void open() throws IOException {
	}

	protected byte[] readResponse(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		InputStream in = null;
		try {
			in = entity.getContent();
			return StreamTools.toByteArray(in);
		} finally {
			// The content stream is closed even when reading fails.
			StreamTools.close(in);
		}
	}

	@Override
	public PKIMessage send(PKIMessage req) throws CMPException, IOException {
		try {
			HttpClient client = getContext().getHttpClient();
			HttpPost post = new HttpPost(getUrl());
			post.addHeader("Content-Type", "application/pkixcmp");
			post.addHeader("Cache-Control", "no-cache");
			byte[] requestBytes = req.getEncoded();
			HttpEntity postEntity = new ByteArrayEntity(requestBytes);
			post.setEntity(postEntity);
			HttpResponse httpResponse;
			try {
				// Connection refusals and timeouts become IOException. Any other failure first
				// resets the shared context and is then reported as CMPException.
				httpResponse = client.execute(post);
			} catch (ConnectException e) {
				throw new IOException(e);
			} catch (SocketTimeoutException e) {
				throw new IOException(e);
			} catch (Exception e) {
				getContext().reset();
				throw new CMPException(e.getMessage(), e);
			}

			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
				handleError(httpResponse);
			}

			byte[] responseBytes = readResponse(httpResponse);
			return PKIMessage.getInstance(responseBytes);
		} catch (RemoteCallConfigurationException e) {
			throw new IOException(e);
		}
	}

}
