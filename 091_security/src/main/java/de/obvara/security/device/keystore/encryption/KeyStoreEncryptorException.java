/*
 * Keystore-specific EncryptorException; its four constructors pass message and cause straight to
 * the superclass, so callers can catch it as an EncryptorException.
 */
package de.obvara.security.device.keystore.encryption;

import de.obvara.security.app.encryption.EncryptorException;

public class KeyStoreEncryptorException extends EncryptorException {

	public KeyStoreEncryptorException() {
		super();
	}

	public KeyStoreEncryptorException(String message) {
		super(message);
	}

	public KeyStoreEncryptorException(String message, Throwable cause) {
		super(message, cause);
	}

	public KeyStoreEncryptorException(Throwable cause) {
		super(cause);
	}
}
