package de.obvara.tools.requestmeta.model;

/**
 * The meta data recorded for a single request: when it came, what it asked for and how it was
 * answered.
 * 
 * @param created
 *            the time the request came in (milliseconds since the epoch)
 * @param method
 *            the HTTP method
 * @param uri
 *            the request URI, without query
 * @param query
 *            the query string, may be null
 * @param remoteAddress
 *            the address of the client
 * @param status
 *            the HTTP status of the response
 * @param duration
 *            the time taken to answer, in milliseconds
 */
public record RequestMetaData(long created, String method, String uri, String query, String remoteAddress,
		int status, long duration) {
}
