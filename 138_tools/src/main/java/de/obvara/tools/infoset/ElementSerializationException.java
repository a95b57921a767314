package de.obvara.tools.infoset;

/**
 * The state of an object could not be written into an infoset element.
 */
public class ElementSerializationException extends Exception {

	/**
	 * A fixed id keeps the serialized form of this exception stable while the class changes.
	 */
	private static final long serialVersionUID = 1L;

	public ElementSerializationException() {
		super();
	}

	public ElementSerializationException(String message) {
		super(message);
	}

	public ElementSerializationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ElementSerializationException(Throwable cause) {
		super(cause);
	}

}
