/*
 * Turns the message result into an HTTP entity and records the content type to send. The wanted
 * type comes from the _accept parameter, else the first Accept header element, else the content
 * type already on the message. That type selects an encoder, with AUTO as the fallback.
 */
package de.obvara.service.servlet.sif;

import de.obvara.tools.http.common.HttpTools;
import de.obvara.tools.http.content.HttpEntityAutoEncoder;
import de.obvara.tools.http.content.IHttpEntityEncoder;
import de.obvara.tools.http.httpcomponents.HttpCTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * A {@link IMessageHandler} that encodes the response into a http response.
 * 
 */
public class ResponseEncodeHandler extends CommonMessageHandler {

	private static final IHttpEntityEncoder AUTO = new HttpEntityAutoEncoder();

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Name of "Accept" query parameter
	 */
	public static final String PARAM_ACCEPT = "_accept";

	@Override
	public void handle(IMessage message) throws Exception {
		Header[] headers = message.getHeaders();
		String accept = message.getRequest().getParameter(PARAM_ACCEPT);
		if (StringTools.isEmpty(accept)) {
			accept = HttpCTools.getHeaderElementName(headers, "accept", null);
		}
		if (StringTools.isEmpty(accept)) {
			accept = message.getContentType();
		}
		IHttpEntityEncoder encoder = HttpTools.selectEncoder(accept, AUTO);
		if (encoder == null) {
			throw new IOException("no encoder for content type '" + accept
					+ "'");
		}
		Log.debug("SIF encode using {}", encoder);
		HttpEntity entity = encoder.encode(message.getResult());
		Header entityContentType = entity.getContentType();
		// The entity's own type wins, and otherwise a non-empty accept is kept. For example, with
		// accept text/plain and an entity typed text/plain; charset=UTF-8, the message gets the
		// entity's value.
		if (entityContentType != null
				&& !StringTools.isEmpty(entityContentType.getValue())) {
			// the content type is defined by the encoding actually performed
			message.setContentType(entityContentType.getValue());
		} else if (StringTools.isEmpty(accept)) {
			message.setContentType(entity.getContentType().getValue());
		} else {
			message.setContentType(accept);
		}
		// ResponseHeaderHandler reads this entity, so it must be set before that handler runs.
		message.setResponseEntity(entity);
	}

}
