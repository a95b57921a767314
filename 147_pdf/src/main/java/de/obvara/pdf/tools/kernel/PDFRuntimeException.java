package de.obvara.pdf.tools.kernel;

/**
 * A runtime error in PDF processing, with a code naming its kind.
 */
public class PDFRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The code is stored as given, null included; no constructor checks it, and getCode returns it
	 * unchanged.
	 */
	private final String code;

	public PDFRuntimeException(String code) {
		super();
		this.code = code;
	}

	public PDFRuntimeException(String code, String message) {
		super(message);
		this.code = code;
	}

	public PDFRuntimeException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public PDFRuntimeException(String code, Throwable cause) {
		super(cause);
		this.code = code;
	}

	/**
	 * @return the code naming the kind of error
	 */
	public String getCode() {
		return code;
	}
}
