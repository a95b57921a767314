package de.obvara.service.common;

import de.obvara.service.api.ServiceException;

/**
 * Thrown by a decorator's invokeBefore to end an invocation early; the decorated service is
 * skipped and the result carried here becomes the response value.
 */
public class ServiceBreakException extends ServiceException {

	private static final long serialVersionUID = 1L;

	/**
	 * Being transient, the result is lost when the exception is serialized, and getResult then
	 * returns null.
	 */
	private final transient Object result;

	public ServiceBreakException(Object result) {
		// It carries no message or cause, because it ends the invocation rather than reporting a
		// failure.
		super();
		this.result = result;
	}

	/**
	 * @return The value to answer the interrupted invocation with.
	 */
	public Object getResult() {
		return result;
	}

}
