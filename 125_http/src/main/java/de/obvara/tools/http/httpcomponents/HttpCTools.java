package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.http.common.HttpTools;

import org.apache.http.Header;

/**
 * Helpers for working with Apache HttpComponents headers.
 */
public class HttpCTools {

	/**
	 * The first header named <code>name</code> (ignoring case).
	 * 
	 * @param headers
	 * @param name
	 * @return The header or <code>null</code>
	 */
	public static Header getFirstHeader(Header[] headers, String name) {
		// Same lookup as HttpTools.getHeader: a null array gives null, null entries are skipped,
		// and name must not be null.
		return HttpTools.getHeader(headers, name);
	}

	/**
	 * The name of the first element of the header <code>headerName</code>,
	 * for example "text/html" of "text/html; charset=UTF-8".
	 * 
	 * @param headers
	 * @param headerName
	 * @param defaultValue
	 * @return The element name or <code>defaultValue</code>
	 */
	public static String getHeaderElementName(Header[] headers,
			String headerName, String defaultValue) {
		// Reads only the first header with that name. A missing header or an empty element name
		// gives defaultValue.
		return HttpTools.getHeaderElementName(headers, headerName, defaultValue);
	}

	private HttpCTools() {
		super();
	}

}
