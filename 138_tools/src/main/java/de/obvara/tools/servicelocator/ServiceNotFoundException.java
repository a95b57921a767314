package de.obvara.tools.servicelocator;

/**
 * Thrown by {@link ServiceLocator#get(Class)} when no instance is available for a service type.
 */
public class ServiceNotFoundException extends RuntimeException {

	/**
	 * Fixed serial version; change it only when the serialized form of this exception changes.
	 */
	private static final long serialVersionUID = 1L;

	public ServiceNotFoundException(String message) {
		super(message);
	}

	public ServiceNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
