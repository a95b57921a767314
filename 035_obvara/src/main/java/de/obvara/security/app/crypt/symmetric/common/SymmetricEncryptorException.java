package de.obvara.security.app.crypt.symmetric.common;

/**
 * A general exception for all which can go wrong when handling encryption with
 * a symmetric {@link ISymmetricCryptHandler}
 */
public class SymmetricEncryptorException extends Exception {

	public SymmetricEncryptorException() {
		super();
	}

	public SymmetricEncryptorException(String message) {
		super(message);
	}

	public SymmetricEncryptorException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Unlike the decryptor variant, Throwable sets the message: the cause's toString, or null for
	 * a null cause.
	 */
	public SymmetricEncryptorException(Throwable cause) {
		super(cause);
	}

}
