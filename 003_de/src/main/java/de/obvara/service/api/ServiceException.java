package de.obvara.service.api;

/**
 * Raised when a service, decorator or service container fails to handle an invocation.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException() {
		super();
	}

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The adapters wrap the failure cause of an implementor with this constructor.
	 */
	public ServiceException(Throwable cause) {
		super(cause);
	}

}
