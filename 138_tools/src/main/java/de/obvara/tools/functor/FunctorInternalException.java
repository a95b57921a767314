package de.obvara.tools.functor;

/**
 * The functor could not be performed due to an internal problem (for instance a missing factory).
 */
public class FunctorInternalException extends FunctorException {

	private static final long serialVersionUID = 1L;

	public FunctorInternalException() {
		super();
	}

	/**
	 * Used when the functor cannot be set up at all: no functor, no target args, or a failed
	 * creation.
	 */
	public FunctorInternalException(String message) {
		super(message);
	}

	public FunctorInternalException(String message, Throwable cause) {
		super(message, cause);
	}

	public FunctorInternalException(Throwable cause) {
		super(cause);
	}

}
