package de.obvara.tools.exception;

/**
 * Signals that a process ends so that it can be started again.
 */
public class RestartException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RestartException() {
		// The default message is "restart".
		super("restart");
	}

	public RestartException(final String message) {
		super(message);
	}
}
