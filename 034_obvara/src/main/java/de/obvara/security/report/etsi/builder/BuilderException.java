package de.obvara.security.report.etsi.builder;

/**
 * A failure while building a validation report or one of its parts.
 */
public class BuilderException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so report builders can raise it without declaring it.
	 */
	public BuilderException(String message) {
		super(message);
	}

	public BuilderException(String message, Throwable cause) {
		super(message, cause);
	}

	public BuilderException(Throwable cause) {
		super(cause);
	}

}
