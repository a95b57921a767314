package de.obvara.security.app;

/**
 * A security application refused an operation it is not permitted to run (for instance while not authenticated).
 */
public class PermissionDenied extends SecurityApplicationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes only a message, with no cause to chain.
	 */
	public PermissionDenied(String message) {
		super(message);
	}

}
