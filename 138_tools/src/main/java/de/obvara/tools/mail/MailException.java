package de.obvara.tools.mail;

/**
 * A mail could not be sent.
 */
public class MailException extends Exception {

	/**
	 * Fixed value because exceptions are serializable.
	 */
	private static final long serialVersionUID = 1L;

	public MailException(String message) {
		super(message);
	}

	public MailException(String message, Throwable cause) {
		super(message, cause);
	}
}
