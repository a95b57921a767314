package de.obvara.security.app.encryption;

import de.obvara.security.app.SecurityApplicationException;

/**
 * An {@link IEncryptor} failed to encrypt.
 */
public class EncryptorException extends SecurityApplicationException {

	/**
	 * A fixed serialization version; changing it breaks reading instances serialized before.
	 */
	private static final long serialVersionUID = 1L;

	public EncryptorException() {
		super();
	}

	public EncryptorException(String message) {
		super(message);
	}

	public EncryptorException(String message, Throwable cause) {
		super(message, cause);
	}

	public EncryptorException(Throwable cause) {
		super(cause);
	}

}
