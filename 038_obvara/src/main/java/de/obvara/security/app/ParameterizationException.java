/*
 * Application exception for parameterization problems; each of its four constructors passes
 * message and cause unchanged to SecurityApplicationException.
 */
package de.obvara.security.app;

public class ParameterizationException extends SecurityApplicationException {

	public ParameterizationException() {
		super();
	}

	public ParameterizationException(String message) {
		super(message);
	}

	public ParameterizationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ParameterizationException(Throwable cause) {
		super(cause);
	}

}
