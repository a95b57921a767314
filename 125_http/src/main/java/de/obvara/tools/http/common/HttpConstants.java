package de.obvara.tools.http.common;

/**
 * Constants of the HTTP protocol.
 */
public class HttpConstants {

	/**
	 * The charset of text content without charset parameter (RFC 2616).
	 */
	public static final String CHARSET_DEFAULT = "ISO-8859-1"; //$NON-NLS-1$

	/**
	 * HttpTools.getHeader compares header names ignoring case, so incoming headers with different
	 * case still match these names.
	 */
	public static final String CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$

	public static final String CONTENT_LENGTH = "Content-Length"; //$NON-NLS-1$

	public static final String CONTENT_DISPOSITION = "Content-Disposition"; //$NON-NLS-1$

	private HttpConstants() {
		super();
	}
}
