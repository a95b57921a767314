package de.obvara.tools.table;

/**
 * Processing of table records failed.
 */
public class TableProcessingException extends Exception {

	/**
	 * Exceptions are serializable; this fixed id ties the serialized form to the class.
	 */
	private static final long serialVersionUID = 1L;

	public TableProcessingException(String message) {
		super(message);
	}

	public TableProcessingException(Throwable cause) {
		super(cause);
	}
}
