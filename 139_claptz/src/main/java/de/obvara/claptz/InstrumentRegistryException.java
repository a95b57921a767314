package de.obvara.claptz;

/**
 * An instrument, extension point or extension that can not be read, registered or installed.
 */
public class InstrumentRegistryException extends Exception {

	/**
	 * The class adds no fields, so the serial version stays at 1.
	 */
	private static final long serialVersionUID = 1L;

	public InstrumentRegistryException(String message) {
		super(message);
	}

	public InstrumentRegistryException(String message, Throwable cause) {
		super(message, cause);
	}

}
