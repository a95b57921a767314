package de.obvara.pdf.fixes;

import de.obvara.pdf.tools.kernel.PDFRuntimeException;

/**
 * Runtime exception tagged with the code "PDFFix". Fix.perform uses the message constructor to
 * carry a process result that is not FIXED.
 */
public class PDFFixException extends PDFRuntimeException {
	private static String CODE = "PDFFix"; //$NON-NLS-1$

	/**
	 * Creates an exception without message and no method result.
	 * 
	 */
	public PDFFixException() {
		super(CODE);
	}

	/**
	 * Creates an exception with the given message and no method result.
	 * 
	 * @param message
	 */
	public PDFFixException(String message) {
		super(CODE, message);
	}

	/**
	 * Creates an exception with the given message and cause.
	 * 
	 * @param message
	 * @param cause
	 */
	public PDFFixException(String message, Throwable cause) {
		super(CODE, message, cause);
	}

	/**
	 * Creates an exception with the given cause.
	 * 
	 * @param cause
	 */
	public PDFFixException(Throwable cause) {
		super(CODE, cause);
	}
}
