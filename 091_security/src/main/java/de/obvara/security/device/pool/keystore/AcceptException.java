/*
 * Checked exception used when a certificate or signer cannot be added to a pool.
 */
package de.obvara.security.device.pool.keystore;

public class AcceptException extends Exception {

	public AcceptException(String message) {
		super(message);
	}

	public AcceptException(String message, Throwable cause) {
		super(message, cause);
	}

}
