/*
 * Adds an integer error code to CMPException and puts it at the front of the message. getMessage
 * builds that text on every call, while basicGetMessage gives the plain message; the code can be
 * changed after construction.
 */
package de.obvara.security.cmp;

/**
 * An exception carrying an error code reported by a CMP server.
 */
public class CMPServerException extends de.obvara.security.cmp.CMPException {

	private int errorCode;

	public CMPServerException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public CMPServerException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public CMPServerException(String message, Throwable cause, int errorCode) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public CMPServerException(Throwable cause, int errorCode) {
		super(cause);
		this.errorCode = errorCode;
	}

	public String basicGetMessage() {
		return super.getMessage();
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append("Error ");
		sb.append(getErrorCode());
		sb.append(": ");
		sb.append(basicGetMessage());
		return sb.toString();
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
