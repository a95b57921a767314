package de.obvara.tools.exception;

/**
 * An unchecked exception with an error code (and a status such as an HTTP status) that can be
 * passed on to a remote party.
 */
public class EncodedRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String code;

	private final String detail;

	private final int status;

	public EncodedRuntimeException(final int status, final String code) {
		this(status, code, null);
	}

	public EncodedRuntimeException(final int status, final String code, final String detail) {
		// Example: code "E1", detail "bad id" gives the message "E1 (bad id)"; the detail is also
		// kept apart.
		super(detail == null ? code : code + " (" + detail + ")");
		this.status = status;
		this.code = code;
		this.detail = detail;
	}

	public EncodedRuntimeException(final String code, final String detail) {
		this(ErrorObject.STATUS_DEFAULT, code, detail);
	}

	public EncodedRuntimeException(final String code, final String detail, final Throwable cause) {
		this(ErrorObject.STATUS_DEFAULT, code, detail);
		// initCause is allowed here because the delegated constructor set no cause; a second call
		// would throw IllegalStateException.
		initCause(cause);
	}

	/**
	 * The error code.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * The detail text, or null.
	 */
	public String getDetail() {
		return detail;
	}

	/**
	 * The status (an HTTP status code).
	 */
	public int getStatus() {
		return status;
	}
}
