package de.obvara.service.servlet.sif;

import de.obvara.tools.http.common.HttpTools;
import de.obvara.tools.http.content.HttpEntityDecoder;
import de.obvara.tools.http.content.IHttpEntityDecoder;
import de.obvara.tools.http.httpcomponents.HttpCTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.entity.InputStreamEntity;

/**
 * A {@link IMessageHandler} that decodes the request content into a java input
 * type.
 * 
 */
public class RequestDecodeHandler extends CommonMessageHandler {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The default decoder if nothing can be resolved in other ways.
	 */
	private static final IHttpEntityDecoder DEFAULT = HttpEntityDecoder
			.lookupDecoder("application/octet-stream");

	/**
	 * The name of the argument that contains the decoded request content.
	 */
	public static final String ARG_CONTENT = "_content";

	/**
	 * Name of "Content-Type" query parameter
	 */
	public static final String PARAM_CONTENTTYPE = "_contentType";

	@Override
	public void handle(IMessage message) throws Exception {
		/*
		 * Already set by a previous handler that overrides this default
		 * handling.
		 */
		if (message.getArgs().get(ARG_CONTENT) != null) {
			Log.debug("SIF decode content already set");
			return;
		}
		Header[] headers = message.getHeaders();
		HttpServletRequest request = message.getRequest();
		ServletInputStream inputStream = message.getRequest().getInputStream();
		// A length of -1 marks the entity length as unknown, so the stream is read to its end.
		InputStreamEntity entity = new InputStreamEntity(inputStream, -1);
		entity.setContentEncoding(HttpCTools.getFirstHeader(headers,
				"content-encoding"));
		entity.setContentType(HttpCTools.getFirstHeader(headers,
				"Content-Type"));

		IHttpEntityDecoder decoder;
		boolean directHit = false;
		// The "_contentType" query parameter replaces the request's Content-Type, both for
		// choosing the decoder and on the entity itself.
		String accept = request.getParameter(PARAM_CONTENTTYPE);
		if (StringTools.isEmpty(accept)) {
			decoder = HttpTools.selectDecoder(headers, DEFAULT);
			directHit = true;
		} else {
			entity.setContentType(accept);
			decoder = HttpTools.selectDecoder(accept, DEFAULT);
		}
		// In the header-driven branch accept is still null here, so the message reads 'null'.
		if (decoder == null) {
			throw new IOException("no decoder for content type '" + accept
					+ "'");
		}
		Log.debug("SIF decode using {}", decoder);
		Object content = decoder.decode(headers, entity);
		// An empty body decoded from the headers alone leaves _content unset. An explicit
		// _contentType always stores the result, even when it is empty.
		if (directHit && content instanceof ILocator
				&& ((ILocator) content).getLength() == 0) {
			return;
		}
		message.getArgs().put(ARG_CONTENT, content);
	}

}
