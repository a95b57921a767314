package de.obvara.cloudsuite.remoteprocessor.api;

/**
 * A RemoteProcessorException
 * 
 */
public class RemoteProcessorException extends Exception {

	/**
	 * The code is fixed at construction and may be null; it is independent of the message text.
	 */
	private final String code;

	/**
	 * Create a new exception with the given code and message.
	 * 
	 * @param code
	 *            The code is supposed to represent a technical error
	 * @param message
	 *            The message should be a human readable explanation for the
	 *            error.
	 */
	public RemoteProcessorException(String code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * Same as the two-argument form, keeping the cause for the stack trace.
	 */
	public RemoteProcessorException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	/**
	 * The exception code is somewhat like a name of an error or exception class
	 * in java.
	 * 
	 * @return The code used to identify this exception
	 */
	public String getCode() {
		return code;
	}
}
