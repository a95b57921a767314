package de.obvara.security.smartcard.model.app;

/**
 * An exception that is thrown when the environment tries to access an operation
 * on a card application that is not supported by this card application
 * implementation.
 */
public class OperationNotSupported extends CardApplicationException {
	/**
	 * The message should name the operation that is missing.
	 */
	public OperationNotSupported(String message) {
		super(message);
	}
}
