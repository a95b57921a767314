/*
 * Unchecked exception used to rethrow failures of container lifecycle steps; the cause-only
 * constructor copies the cause's message.
 */
package de.obvara.service.container;

/**
 * A runtime exception of the service container.
 * 
 */
public class ServiceContainerException extends RuntimeException {

	public ServiceContainerException() {
		super();
	}

	public ServiceContainerException(String message) {
		super(message);
	}

	public ServiceContainerException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceContainerException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

}
