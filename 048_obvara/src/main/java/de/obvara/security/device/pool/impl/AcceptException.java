/*
 * Checked exception GenericPool throws when it refuses to admit an entry.
 */
package de.obvara.security.device.pool.impl;

public class AcceptException extends Exception {

	public AcceptException(String message) {
		super(message);
	}

	public AcceptException(String message, Throwable cause) {
		super(message, cause);
	}
}
