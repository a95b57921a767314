package de.obvara.tools.component;

/**
 * A component failed while doing its job.
 */
public class ComponentTargetException extends ComponentException {

	private static final long serialVersionUID = 1L;

	/**
	 * Also a ComponentException; catch this type first to tell job failures apart from others.
	 */
	public ComponentTargetException() {
		super();
	}

	public ComponentTargetException(String message) {
		super(message);
	}

	public ComponentTargetException(String message, Throwable cause) {
		super(message, cause);
	}

	public ComponentTargetException(Throwable cause) {
		super(cause);
	}

}
