package de.obvara.tools.exception;

/**
 * An exception with an error code (and a status such as an HTTP status) that can be passed on to
 * a remote party.
 */
public class EncodedException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String code;

	private final int status;

	public EncodedException(final int status, final String code, final String message) {
		// With no message the code stands in, so getMessage is null only when both are null.
		super(message == null ? code : message);
		this.status = status;
		this.code = code;
	}

	public EncodedException(final String code, final String message) {
		this(ErrorObject.STATUS_DEFAULT, code, message);
	}

	public EncodedException(final String code, final String message, final Throwable cause) {
		super(message == null ? code : message, cause);
		// This constructor takes no status; it is always STATUS_DEFAULT.
		this.status = ErrorObject.STATUS_DEFAULT;
		this.code = code;
	}

	public EncodedException(final String code, final Throwable cause) {
		// The message comes from the unwrapped cause; with no cause the code is used.
		this(code, cause == null ? code : ExceptionTools.getMessage(cause), cause);
	}

	/**
	 * The error code.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * The status (an HTTP status code).
	 */
	public int getStatus() {
		return status;
	}
}
