package de.obvara.cwt.font.truetype;

/**
 * The data of a TrueType font is malformed.
 */
public class TTException extends Exception {

	private static final long serialVersionUID = 1L;

	public TTException(String message) {
		super(message);
	}

	/**
	 * The cause keeps the low-level exception, such as an index out of range while parsing.
	 */
	public TTException(String message, Throwable cause) {
		super(message, cause);
	}

}
