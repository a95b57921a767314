package de.obvara.tools.cli;

/**
 * Processing a command line option failed.
 */
public class CLIException extends Exception {

	private static final long serialVersionUID = 1L;

	public CLIException(String message) {
		super(message);
	}

	public CLIException(String message, Throwable cause) {
		super(message, cause);
	}

	public CLIException(Throwable cause) {
		// Takes over the cause's message; a null cause gives a null message.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
