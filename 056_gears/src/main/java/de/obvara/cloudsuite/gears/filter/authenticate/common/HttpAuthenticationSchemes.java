/*
 * Standard HTTP authentication scheme names, usable as challenge values in Authorization and
 * WWW-Authenticate headers.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.common;

/** Some well known HTTP authentication scheme names */
public final class HttpAuthenticationSchemes {
	public static final String BASIC = "Basic";

	public static final String BEARER = "Bearer";

	public static final String DIGEST = "Digest";

	public static final String OAUTH = "OAuth";

	private HttpAuthenticationSchemes() {
	}
}
