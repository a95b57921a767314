package de.obvara.security.device.csc.client;

/**
 * A CSC API call failed: the service answered with an error or could not be reached.
 */
public class CscException extends Exception {

	private static final long serialVersionUID = 1L;

	public CscException(String message) {
		super(message);
	}

	/**
	 * The underlying failure is kept as the cause for logging and inspection.
	 */
	public CscException(String message, Throwable cause) {
		super(message, cause);
	}

}
