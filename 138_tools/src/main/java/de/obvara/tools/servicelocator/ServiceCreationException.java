package de.obvara.tools.servicelocator;

/**
 * Thrown when a service instance can not be created.
 */
public class ServiceCreationException extends RuntimeException {

	/**
	 * Unchecked, so get can throw it through callers that declare nothing.
	 */
	private static final long serialVersionUID = 1L;

	public ServiceCreationException(String message) {
		super(message);
	}

	public ServiceCreationException(String message, Throwable cause) {
		super(message, cause);
	}

}
