package de.obvara.tools.functor;

/**
 * Performing the functor was cancelled (for instance by the user).
 */
public class FunctorCancelledException extends FunctorException {

	private static final long serialVersionUID = 1L;

	/**
	 * A separate type, so callers can tell a cancellation from a failure. FunctorTools uses it for
	 * cancelled or interrupted futures.
	 */
	public FunctorCancelledException() {
		super();
	}

	public FunctorCancelledException(String message) {
		super(message);
	}

	public FunctorCancelledException(String message, Throwable cause) {
		super(message, cause);
	}

	public FunctorCancelledException(Throwable cause) {
		super(cause);
	}

}
