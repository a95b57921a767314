package de.obvara.tools.component;

/**
 * An unexpected internal failure of a component (a programming error).
 */
public class ComponentInternalException extends ComponentException {

	private static final long serialVersionUID = 1L;

	/**
	 * A ComponentException subclass, so handlers of that type also catch internal failures.
	 */
	public ComponentInternalException() {
		super();
	}

	public ComponentInternalException(String message) {
		super(message);
	}

	public ComponentInternalException(String message, Throwable cause) {
		super(message, cause);
	}

	public ComponentInternalException(Throwable cause) {
		super(cause);
	}

}
