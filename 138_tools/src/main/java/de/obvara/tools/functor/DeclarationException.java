package de.obvara.tools.functor;

/**
 * A declaration could not be made or applied.
 */
public class DeclarationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown for a missing block or name, or for a value that fails to convert.
	 */
	public DeclarationException() {
		super();
	}

	public DeclarationException(String message) {
		super(message);
	}

	public DeclarationException(String message, Throwable cause) {
		super(message, cause);
	}

	public DeclarationException(Throwable cause) {
		super(cause);
	}

}
