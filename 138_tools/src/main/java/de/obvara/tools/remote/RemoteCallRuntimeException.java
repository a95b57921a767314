package de.obvara.tools.remote;

/**
 * Unchecked wrapper for a failed remote call where the failure can not be
 * declared.
 */
public class RemoteCallRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Lets a remote failure pass through methods that declare no checked exceptions.
	 */
	public RemoteCallRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
