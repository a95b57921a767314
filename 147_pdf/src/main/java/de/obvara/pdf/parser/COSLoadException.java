package de.obvara.pdf.parser;

/**
 * Reading a PDF file failed (damaged or unsupported structure, wrong
 * password).
 */
public class COSLoadException extends Exception {

	private static final long serialVersionUID = 1L;

	public COSLoadException() {
		super();
	}

	public COSLoadException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying error, such as an I/O failure, as cause.
	 */
	public COSLoadException(String message, Throwable cause) {
		super(message, cause);
	}

	public COSLoadException(Throwable cause) {
		super(cause);
	}
}
