package de.obvara.tools.functor;

/**
 * The functor failed while doing its job; the cause is the underlying failure.
 */
public class FunctorExecutionException extends FunctorException {

	private static final long serialVersionUID = 1L;

	public FunctorExecutionException() {
		super();
	}

	public FunctorExecutionException(String message) {
		super(message);
	}

	/**
	 * FunctorTools wraps here the cause of a failed future or of a failed start.
	 */
	public FunctorExecutionException(String message, Throwable cause) {
		super(message, cause);
	}

	public FunctorExecutionException(Throwable cause) {
		super(cause);
	}

}
