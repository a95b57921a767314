package de.obvara.security.device.upreg.client;

/**
 * A {@link UPRegServiceException} is thrown at the client when service calls
 * fail.
 *
 */
public class UPRegServiceException extends Exception {

	/**
	 * Set only by the constructors that take an ErrorInfo; null otherwise.
	 */
	private ErrorInfo error;

	/**
	 * Constructor.
	 */
	public UPRegServiceException() {
		super();
	}

	/**
	 * Constructor.
	 *
	 * @param error the service {@link ErrorInfo} data
	 */
	public UPRegServiceException(ErrorInfo error) {
		// error must not be null, or this throws NullPointerException. The message may be null
		// when the server gave no description.
		super(error.getDescription());
		this.error = error;
	}

	/**
	 * Constructor.
	 *
	 * @param message implementation specific message, illustrating the error
	 */
	public UPRegServiceException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 *
	 * @param message implementation specific message, illustrating the error
	 * @param error   the service {@link ErrorInfo} data
	 */
	public UPRegServiceException(String message, ErrorInfo error) {
		super(message);
		this.error = error;
	}

	/**
	 * Constructor.
	 *
	 * @param message implementation specific message, illustrating the error
	 * @param cause   the underlying implementation exception
	 */
	public UPRegServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor.
	 *
	 * @param cause the underlying implementation exception
	 */
	public UPRegServiceException(Throwable cause) {
		super(cause);
	}

	public ErrorInfo getError() {
		return error;
	}
}
