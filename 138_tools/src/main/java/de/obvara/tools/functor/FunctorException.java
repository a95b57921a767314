package de.obvara.tools.functor;

/**
 * Performing a functor failed.
 */
public class FunctorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The checked base of all functor failures; catching it covers cancelled, execution and
	 * internal failures.
	 */
	public FunctorException() {
		super();
	}

	public FunctorException(String message) {
		super(message);
	}

	public FunctorException(String message, Throwable cause) {
		super(message, cause);
	}

	public FunctorException(Throwable cause) {
		super(cause);
	}

}
