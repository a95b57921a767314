package de.obvara.tools.functor;

/**
 * Arguments do not match their declaration.
 */
public class ArgsValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A checked exception, so callers must handle or declare it.
	 */
	public ArgsValidationException(String message) {
		super(message);
	}

	public ArgsValidationException(String message, Throwable cause) {
		super(message, cause);
	}

}
