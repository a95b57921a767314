package de.obvara.tools.http.content;

import de.obvara.tools.http.common.HttpTools;

import org.apache.http.Header;

public class HttpContentTools {

	/**
	 * Select a decoder from {@code headers} using the content type.
	 * 
	 * @param headers
	 * @param defaultDecoder
	 * @return An {@link IHttpEntityDecoder}
	 */
	public static IHttpEntityDecoder selectDecoder(Header[] headers,
			IHttpEntityDecoder defaultDecoder) {
		String contentType = HttpTools.getContentTypeName(headers, null);
		IHttpEntityDecoder decoder = HttpEntityDecoder
				.lookupDecoder(contentType);
		if (decoder == null) {
			return defaultDecoder;
		}
		return decoder;
	}

	/**
	 * Select a decoder from {@code contentType}.
	 * 
	 * @param contentType
	 * @param defaultDecoder
	 * @return An {@link IHttpEntityDecoder}
	 */
	public static IHttpEntityDecoder selectDecoder(String contentType,
			IHttpEntityDecoder defaultDecoder) {
		// Header parameters such as charset are stripped so that only the media type name is
		// looked up.
		contentType = HttpTools.getHeaderElementName(contentType, null);
		IHttpEntityDecoder decoder = HttpEntityDecoder
				.lookupDecoder(contentType);
		if (decoder == null) {
			return defaultDecoder;
		}
		return decoder;
	}

	/**
	 * Select an encoder from {@code headers} using the accept element.
	 * 
	 * @param headers
	 * @param defaultEncoder
	 * @return An {@link IHttpEntityEncoder}
	 */
	public static IHttpEntityEncoder selectEncoder(Header[] headers,
			IHttpEntityEncoder defaultEncoder) {
		String contentType = HttpTools.getHeaderElementName(headers, "accept",
				null);
		IHttpEntityEncoder encoder = HttpEntityEncoder
				.lookupEncoder(contentType);
		if (encoder == null) {
			return defaultEncoder;
		}
		return encoder;
	}

	/**
	 * Select an encoder from {@code contentType}.
	 * 
	 * @param contentType
	 * @param defaultEncoder
	 * @return An {@link IHttpEntityEncoder}
	 */
	public static IHttpEntityEncoder selectEncoder(String contentType,
			IHttpEntityEncoder defaultEncoder) {
		contentType = HttpTools.getHeaderElementName(contentType, null);
		IHttpEntityEncoder encoder = HttpEntityEncoder
				.lookupEncoder(contentType);
		if (encoder == null) {
			return defaultEncoder;
		}
		return encoder;
	}

	private HttpContentTools() {
	}

}
