package de.obvara.pdf.layout.parser;

/**
 * Signals an error while parsing a document into a layout.
 */
public class PDLParseException extends Exception {

	/**
	 * Keep this value unless the serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	public PDLParseException(String message) {
		super(message);
	}

	public PDLParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public PDLParseException(Throwable cause) {
		super(cause);
	}
}
