package de.obvara.security.method.cms.encryption;

/**
 * A failure while creating encrypted (or digested) CMS content.
 */
public class EncryptorException extends Exception {

	/**
	 * A fixed serialVersionUID keeps the serialized form stable when the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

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
