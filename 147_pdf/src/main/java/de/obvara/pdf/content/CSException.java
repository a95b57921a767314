package de.obvara.pdf.content;

/**
 * An error while reading or interpreting a content stream (unchecked).
 */
public class CSException extends RuntimeException {

	/**
	 * Extends RuntimeException, so callers need not declare or catch it.
	 */
	private static final long serialVersionUID = 1L;

	public CSException() {
		super();
	}

	public CSException(String message) {
		super(message);
	}

	public CSException(String message, Throwable cause) {
		super(message, cause);
	}

	public CSException(Throwable cause) {
		super(cause);
	}
}
