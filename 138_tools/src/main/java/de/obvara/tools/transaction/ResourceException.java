package de.obvara.tools.transaction;

/**
 * A transactional resource failed to commit, roll back or roll forward.
 */
public class ResourceException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A checked exception: callers must catch or declare it.
	 */
	public ResourceException(String message) {
		super(message);
	}

	public ResourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
