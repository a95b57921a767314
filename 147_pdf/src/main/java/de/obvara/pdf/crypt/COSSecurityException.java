package de.obvara.pdf.crypt;

import java.io.IOException;

/**
 * A failure of PDF encryption or decryption (wrong password, unsupported
 * handler, broken encryption dictionary).
 */
public class COSSecurityException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * It extends IOException, so it passes through methods that declare only IOException without
	 * wrapping.
	 */
	public COSSecurityException(String message) {
		super(message);
	}

	public COSSecurityException(String message, Throwable cause) {
		super(message, cause);
	}

	public COSSecurityException(Throwable cause) {
		super(cause);
	}
}
