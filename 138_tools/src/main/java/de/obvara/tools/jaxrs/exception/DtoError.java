package de.obvara.tools.jaxrs.exception;

/**
 * The error of a failed service call as sent to the client: a code and a message.
 */
public class DtoError {

	private String code;

	private String message;

	/**
	 * The no-argument constructor and the setters let a client read the JSON back into this class.
	 */
	public DtoError() {
		super();
	}

	public DtoError(String code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// The quoted text is a fixed part of the output. The NON-NLS markers keep it out of
		// translation.
		return getClass().getSimpleName() + " [code=" + code + ", message=" + message + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
