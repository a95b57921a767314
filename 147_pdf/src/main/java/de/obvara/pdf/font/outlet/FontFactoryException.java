package de.obvara.pdf.font.outlet;

/**
 * A font could not be found or made.
 */
public class FontFactoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public FontFactoryException() {
		super();
	}

	public FontFactoryException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as cause, so the stack trace shows why no font could be made.
	 */
	public FontFactoryException(String message, Throwable cause) {
		super(message, cause);
	}

	public FontFactoryException(Throwable cause) {
		super(cause);
	}
}
