package de.obvara.tools.converter;

/**
 * A value could not be converted to the requested type.
 */
public class ConversionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConversionException(String message) {
		super(message);
	}

	public ConversionException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Uses the cause's own message, not the "class: message" text Throwable would build. A null
	 * cause gives a null message.
	 */
	public ConversionException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
