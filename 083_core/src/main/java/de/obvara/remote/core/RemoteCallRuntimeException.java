/*
 * Unchecked exception for remote call failures that need not be declared, taking a message and an
 * optional cause.
 */
package de.obvara.remote.core;

public class RemoteCallRuntimeException extends RuntimeException {

	public RemoteCallRuntimeException(String message) {
		super(message);
	}

	public RemoteCallRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
