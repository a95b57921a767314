package de.obvara.tools.objectsession;

/**
 * A change could not be recorded in an {@link ObjectSession}.
 */
public class ObjectSessionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps only the message; the cause is left unset.
	 */
	public ObjectSessionException(String message) {
		super(message);
	}

	/**
	 * Carries the failure underneath so its stack trace is reported together with the message.
	 */
	public ObjectSessionException(String message, Throwable cause) {
		super(message, cause);
	}

}
