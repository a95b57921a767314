package de.obvara.tools.locking;

/**
 * A lock could not be acquired.
 */
public class LockException extends Exception {

	/**
	 * Fixed value because exceptions are serializable.
	 */
	private static final long serialVersionUID = 1L;

	public LockException(String message) {
		super(message);
	}

	public LockException(String message, Throwable cause) {
		super(message, cause);
	}
}
