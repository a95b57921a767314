package de.obvara.security.app.crypt.symmetric.common;

/**
 * A general exception for all which can go wrong when handling decryption with
 * a symmetric {@link ISymmetricCryptHandler}
 */
public class SymmetricDecryptorException extends Exception {

	public SymmetricDecryptorException(String message) {
		super(message);
	}

	public SymmetricDecryptorException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Copies the cause's localized message as its own; a null cause throws NullPointerException.
	 */
	public SymmetricDecryptorException(Throwable cause) {
		super(cause.getLocalizedMessage(), cause);
	}

}
