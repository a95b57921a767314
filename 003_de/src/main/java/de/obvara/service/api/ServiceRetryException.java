/*
 * ServiceException subtype that callers can catch apart from other failures; each constructor
 * passes its arguments unchanged to the matching superclass constructor.
 */
package de.obvara.service.api;

public class ServiceRetryException extends ServiceException {

	public ServiceRetryException() {
		super();
	}

	public ServiceRetryException(String message) {
		super(message);
	}

	public ServiceRetryException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceRetryException(Throwable cause) {
		super(cause);
	}

}
