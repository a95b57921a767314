package de.obvara.security.app;

/**
 * A result produced by a device does not verify: the data or the device may have been tampered with.
 */
public class ManipulationException extends SecurityApplicationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Has no message or cause; only its type tells what happened.
	 */
	public ManipulationException() {
		super();
	}

}
