package de.obvara.pdf.cos;

/**
 * An unchecked failure in the COS layer.
 */
public class COSRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public COSRuntimeException() {
		super();
	}

	public COSRuntimeException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause, e.g. an IOException from encoding or decoding stream data.
	 */
	public COSRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public COSRuntimeException(Throwable cause) {
		super(cause);
	}
}
