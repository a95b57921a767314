package de.obvara.security.app;

/**
 * An operation was requested from an application that is already disposed.
 */
public class DisposedException extends SecurityApplicationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries no message or cause; its type alone tells the reason.
	 */
	public DisposedException() {
		super();
	}

}
