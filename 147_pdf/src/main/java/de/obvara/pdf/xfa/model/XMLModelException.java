package de.obvara.pdf.xfa.model;

/**
 * Signals that an XFA model (an XML document) does not have the expected structure.
 */
public class XMLModelException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked; Field.getValue and Value.getDataType throw it on duplicate children.
	 */
	public XMLModelException(String message) {
		super(message);
	}

	public XMLModelException(String message, Throwable cause) {
		super(message, cause);
	}
}
