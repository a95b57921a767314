/*
 * Reports a service failure as an exception holding an HTTP status and a short error code beside
 * the message; constructors given no status use 500.
 */
package de.obvara.cloudsuite.gears.core.client;

import java.net.HttpURLConnection;

/**
 * An exception signaling a service failure.
 */
public class GearsServiceException extends Exception {

	private final int statusCode;

	private final String code;

	public GearsServiceException(int statusCode, String code, String message) {
		super(message);
		this.statusCode = statusCode;
		this.code = code;
	}

	public GearsServiceException(String code, String message) {
		super(message);
		this.statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
		this.code = code;
	}

	public GearsServiceException(Throwable cause) {
		super(cause);
		this.statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
		// The cause's message doubles as the code, so the code is null when the cause has no
		// message.
		this.code = cause.getMessage();
	}

	public String getCode() {
		return code;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
