package de.obvara.tools.exception;

/**
 * Thrown where the code should never get to, for example in the catch of an exception that
 * can't occur.
 */
public class UnreachableCodeError extends Error {

	private static final long serialVersionUID = 1L;

	public UnreachableCodeError() {
		// Being an Error, it is not swallowed by catch (Exception) blocks.
		super("unreachable code reached");
	}

	public UnreachableCodeError(final Throwable cause) {
		super("unreachable code reached", cause);
	}
}
