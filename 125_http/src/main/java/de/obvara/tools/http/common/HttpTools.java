package de.obvara.tools.http.common;

import de.obvara.tools.http.content.HttpContentTools;
import de.obvara.tools.http.content.IHttpEntityDecoder;
import de.obvara.tools.http.content.IHttpEntityEncoder;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

/**
 * Helpers for reading HTTP headers and their elements and parameters.
 */
public class HttpTools {

	/**
	 * The filename parameter of the Content-Disposition header.
	 * 
	 * @param headers
	 * @param defaultValue
	 * @return The file name or {@code defaultValue}
	 */
	public static String getContentDispositionParamFilename(Header[] headers,
			String defaultValue) {
		// Only the first Content-Disposition header is read. If it has no filename parameter,
		// defaultValue is returned even when a later one has it.
		return getHeaderElementParam(getHeader(headers,
				HttpConstants.CONTENT_DISPOSITION), "filename", defaultValue); //$NON-NLS-1$
	}

	/**
	 * The value of the Content-Length header, -1 if there is none or it is
	 * invalid.
	 * 
	 * @param headers
	 * @return The content length or -1
	 */
	public static int getContentLengthName(Header[] headers) {
		// Returns -1 both when the header is absent and when its value is invalid, so callers
		// cannot tell these apart.
		Header header = getHeader(headers, HttpConstants.CONTENT_LENGTH);
		if (header == null || header.getValue() == null) {
			return -1;
		}
		try {
			// Trimming accepts " 42 ". A value outside int range, such as "3000000000", throws and
			// gives -1. A negative value such as "-5" is returned as it is.
			return Integer.parseInt(header.getValue().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The value of the Content-Type header or null.
	 * 
	 * @param headers
	 * @return The content type or null
	 */
	public static String getContentType(Header[] headers) {
		Header header = getHeader(headers, HttpConstants.CONTENT_TYPE);
		// The raw value, parameters included, for example "text/html; charset=UTF-8".
		return header == null ? null : header.getValue();
	}

	/**
	 * The media type of the Content-Type header, without parameters.
	 * 
	 * @param headers
	 * @param defaultValue
	 * @return The media type or {@code defaultValue}
	 */
	public static String getContentTypeName(Header[] headers,
			String defaultValue) {
		return getHeaderElementName(headers, HttpConstants.CONTENT_TYPE,
				defaultValue);
	}

	/**
	 * The charset parameter of the Content-Type header.
	 * 
	 * @param headers
	 * @param defaultValue
	 * @return The charset or {@code defaultValue}
	 */
	public static String getContentTypeParamCharset(Header[] headers,
			String defaultValue) {
		return getHeaderElementParam(getHeader(headers,
				HttpConstants.CONTENT_TYPE), "charset", defaultValue); //$NON-NLS-1$
	}

	/**
	 * The first header named {@code name} (ignoring case) or null.
	 * 
	 * @param headers
	 * @param name
	 * @return The header or null
	 */
	public static Header getHeader(Header[] headers, String name) {
		// A null array counts as no headers. Null entries are skipped. The name must not be null,
		// since it is the receiver of equalsIgnoreCase.
		if (headers == null) {
			return null;
		}
		for (Header header : headers) {
			if (header != null && name.equalsIgnoreCase(header.getName())) {
				return header;
			}
		}
		return null;
	}

	/**
	 * The name of the first element of the header {@code headerName}, for
	 * example "text/html" of "text/html; charset=UTF-8".
	 * 
	 * @param headers
	 * @param headerName
	 * @param defaultValue
	 * @return The element name or {@code defaultValue}
	 */
	public static String getHeaderElementName(Header[] headers,
			String headerName, String defaultValue) {
		Header header = getHeader(headers, headerName);
		if (header == null) {
			return defaultValue;
		}
		return getHeaderElementName(header.getValue(), defaultValue);
	}

	/**
	 * The name of the first element of the header value {@code value}, for
	 * example "text/html" of "text/html; charset=UTF-8".
	 * 
	 * @param value
	 * @param defaultValue
	 * @return The element name or {@code defaultValue}
	 */
	public static String getHeaderElementName(String value, String defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		// Wrapping the value in a temporary header lets HttpCore split it into elements at commas
		// and into parameters at semicolons. The header name "x" is never read.
		HeaderElement[] elements = new BasicHeader("x", value).getElements(); //$NON-NLS-1$
		// An empty or unparseable value gives no elements or an empty name; both return
		// defaultValue.
		if (elements.length == 0 || elements[0].getName() == null
				|| elements[0].getName().isEmpty()) {
			return defaultValue;
		}
		return elements[0].getName();
	}

	/**
	 * The parameter {@code name} of the first element of {@code header}
	 * that has it.
	 * 
	 * @param header
	 * @param name
	 * @param defaultValue
	 * @return The parameter value or {@code defaultValue}
	 */
	public static String getHeaderElementParam(Header header, String name,
			String defaultValue) {
		if (header == null) {
			return defaultValue;
		}
		// Elements are searched in order, so "a, b; filename=x" gives "x". A parameter that has no
		// value is skipped and the search goes on.
		for (HeaderElement element : header.getElements()) {
			NameValuePair parameter = element.getParameterByName(name);
			if (parameter != null && parameter.getValue() != null) {
				return parameter.getValue();
			}
		}
		return defaultValue;
	}

	/**
	 * The decoder for the content type in {@code headers}.
	 * 
	 * @param headers
	 * @param defaultDecoder
	 * @return The decoder
	 */
	public static IHttpEntityDecoder selectDecoder(Header[] headers,
			IHttpEntityDecoder defaultDecoder) {
		return HttpContentTools.selectDecoder(headers, defaultDecoder);
	}

	/**
	 * The decoder for {@code contentType}.
	 * 
	 * @param contentType
	 * @param defaultDecoder
	 * @return The decoder
	 */
	public static IHttpEntityDecoder selectDecoder(String contentType,
			IHttpEntityDecoder defaultDecoder) {
		return HttpContentTools.selectDecoder(contentType, defaultDecoder);
	}

	/**
	 * The encoder for the accepted content type in {@code headers}.
	 * 
	 * @param headers
	 * @param defaultEncoder
	 * @return The encoder
	 */
	public static IHttpEntityEncoder selectEncoder(Header[] headers,
			IHttpEntityEncoder defaultEncoder) {
		return HttpContentTools.selectEncoder(headers, defaultEncoder);
	}

	/**
	 * The encoder for {@code contentType}.
	 * 
	 * @param contentType
	 * @param defaultEncoder
	 * @return The encoder
	 */
	public static IHttpEntityEncoder selectEncoder(String contentType,
			IHttpEntityEncoder defaultEncoder) {
		return HttpContentTools.selectEncoder(contentType, defaultEncoder);
	}

	private HttpTools() {
		super();
	}
}
