package de.obvara.tools.string;

/**
 * Thrown when a string can't be converted to the type asked for.
 */
public class ConverterException extends RuntimeException {

	/**
	 * Unchecked, so callers of Converter need not declare it.
	 */
	private static final long serialVersionUID = 1L;

	public ConverterException(final String message) {
		super(message);
	}

	public ConverterException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
