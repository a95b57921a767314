package de.obvara.tools.exception;

/**
 * An unchecked exception that carries a (checked) exception through code that can't declare it;
 * {@link ExceptionTools#unwrap(Throwable)} takes it off again.
 */
public class TunnelingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TunnelingException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public TunnelingException(final Throwable cause) {
		// Taking the cause's message makes the tunnel print the same text as the exception it
		// carries.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
