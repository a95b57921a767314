/*
 * Checked exception for PKCS#11 registry, lookup and signing failures, with message, cause or
 * both.
 */
package de.obvara.security.device.pkcs11;

public class Pkcs11Exception extends Exception {

	public Pkcs11Exception(String message, Throwable cause) {
		super(message, cause);
	}

	public Pkcs11Exception(String message) {
		super(message);
	}

	public Pkcs11Exception(Throwable cause) {
		super(cause);
	}
}
