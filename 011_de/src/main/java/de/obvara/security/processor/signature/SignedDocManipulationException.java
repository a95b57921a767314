package de.obvara.security.processor.signature;

/**
 * Raised when the document to be signed was changed after it had been opened.
 */
public class SignedDocManipulationException extends DocumentSignerException {

	private static final long serialVersionUID = 1L;

	/**
	 * Built without a cause; only the message is kept.
	 */
	public SignedDocManipulationException(String message) {
		super(message);
	}
}
