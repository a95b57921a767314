package de.obvara.cloudsuite.gears.core.service.common.impl;

/**
 * Utility for handling HTTP statuses codes
 */
public final class HttpStatus {

	/**
	 * Generic status codes for server-side and client-side errors.
	 */
	public static final int SERVER_ERROR = 500;
	public static final int CLIENT_ERROR = 400;

	private HttpStatus() {
	}
}
