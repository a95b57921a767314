package de.obvara.tools.http.rpc;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.http.common.HttpTools;
import de.obvara.tools.http.content.IHttpEntityDecoder;
import de.obvara.tools.http.content.IHttpEntityEncoder;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallConnectException;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;

import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * A {@link RemoteCall} over HTTP: the parameters are posted with the encoder
 * of the context, the result is decoded by its content type. A server error
 * (status 500) with body "class;message" or {"_error": {...}} becomes a
 * {@link RemoteCallInvocationTargetException}.
 */
public class HttpRemoteCall extends RemoteCall {

	public HttpRemoteCall(HttpRemoteObject remote, String name) {
		super(remote, name);
	}

	protected String createUrl() {
		HttpRemoteObject remote = (HttpRemoteObject) getRemote();
		String url = remote.getUrl().toExternalForm();
		if (remote.isAppendMethodToPath()) {
			url = (url.endsWith("/") ? url : url + "/") + getName(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return url;
	}

	@Override
	public Object execute() throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		HttpRemoteObject remote = (HttpRemoteObject) getRemote();
		HttpRemoteContext context = remote.getContext();
		// Runs outside the try, so executeFinally is not called when executeBefore throws.
		context.executeBefore(this);
		try {
			if (remote.isAppendMethodToArgs()) {
				// Parameters are added to the call itself before getArgs is marshalled, so they
				// are part of the posted arguments.
				addParameter("_name", getName()); //$NON-NLS-1$
			}
			if (context.getSessionId() != null) {
				addParameter("_session.id", context.getSessionId()); //$NON-NLS-1$
				if (context.isSessionLazy()) {
					addParameter("_session.lazy", Boolean.TRUE); //$NON-NLS-1$
				}
			}
			IArgs marshalled = (IArgs) context.marshal(getArgs());
			IHttpEntityEncoder encoder = context.getEncoder();
			HttpPost post = new HttpPost(createUrl());
			post.setEntity(encoder.encode(marshalled));
			HttpResponse response;
			try {
				response = context.getHttpClient().execute(post);
			} catch (ConnectException e) {
				// A failed connect discards the client, so the next call builds a fresh one.
				context.reset();
				throw new RemoteCallConnectException(e);
			}
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (status >= 200 && status < 300) {
				Header[] headers = response.getAllHeaders();
				IHttpEntityDecoder decoder = context.getDecoder(
						HttpTools.getContentType(headers), null);
				if (decoder == null) {
					// Consuming the entity releases the connection before the exception leaves.
					EntityUtils.consumeQuietly(entity);
					throw new RemoteCallProtocolException(
							"no decoder for content type '" //$NON-NLS-1$
									+ HttpTools.getContentType(headers) + "'", //$NON-NLS-1$
							RemoteCallProtocolException.ERROR_PROTOCOL_OTHER);
				}
				Object result = decoder.decode(headers, entity);
				return context.unmarshal(result);
			}
			// The body of a non-2xx response is read as UTF-8, whatever charset the response
			// declares.
			String text = entity == null ? "" : EntityUtils.toString(entity, //$NON-NLS-1$
					StandardCharsets.UTF_8);
			if (status == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				throw createInvocationException(text);
			}
			throw new RemoteCallProtocolException(response.getStatusLine()
					.toString(), String.valueOf(status));
		} catch (IOException e) {
			// Any IOException discards the client, including one from decoding or from reading an
			// error body.
			context.reset();
			throw new RemoteCallProtocolException(e.getMessage(),
					RemoteCallProtocolException.ERROR_PROTOCOL_OTHER, e);
		} finally {
			context.executeFinally(this);
		}
	}

	protected RemoteCallInvocationTargetException createInvocationException(
			String text) {
		// JSON form: {"_error": {"code": "E1", "message": "bad"}} gives code "E1" and message
		// "bad". A missing field gives null. JSON without "_error" falls through to the text form.
		String trimmed = text.trim();
		if (trimmed.startsWith("{")) { //$NON-NLS-1$
			try {
				com.fasterxml.jackson.databind.JsonNode node = new com.fasterxml.jackson.databind.ObjectMapper()
						.readTree(trimmed);
				com.fasterxml.jackson.databind.JsonNode error = node
						.get("_error"); //$NON-NLS-1$
				if (error != null) {
					String code = error.path("code").asText(null); //$NON-NLS-1$
					String message = error.path("message").asText(null); //$NON-NLS-1$
					return new RemoteCallInvocationTargetException(message,
							code, text);
				}
			} catch (IOException e) {
				// not JSON, read as text
			}
		}
		// Text form: "java.lang.IllegalStateException;closed" followed by further lines gives code
		// "java.lang.IllegalStateException" and message "closed". Without ";" both are the whole
		// first line.
		String firstLine = trimmed.split("\\r?\\n", 2)[0]; //$NON-NLS-1$
		String[] parts = firstLine.split(";", 2); //$NON-NLS-1$
		String code = parts[0];
		String message = parts.length > 1 ? parts[1] : parts[0];
		return new RemoteCallInvocationTargetException(message, code, text);
	}
}
