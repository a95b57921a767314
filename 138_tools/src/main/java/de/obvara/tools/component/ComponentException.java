package de.obvara.tools.component;

/**
 * A component failed in its lifecycle (for instance on start or stop).
 */
public class ComponentException extends RuntimeException {

	/**
	 * Unchecked, so callers need not catch it despite the throws clauses on start and stop.
	 */
	private static final long serialVersionUID = 1L;

	public ComponentException() {
		super();
	}

	public ComponentException(String message) {
		super(message);
	}

	public ComponentException(String message, Throwable cause) {
		super(message, cause);
	}

	public ComponentException(Throwable cause) {
		super(cause);
	}

}
