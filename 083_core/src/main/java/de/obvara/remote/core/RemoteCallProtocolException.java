package de.obvara.remote.core;

/**
 * A remote call failed in the communication (connection, protocol, marshalling,
 * configuration); the code names the kind of failure.
 */
public class RemoteCallProtocolException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given by either constructor, so getCode returns null if null was passed.
	 */
	private final String code;

	public RemoteCallProtocolException(String message, String code) {
		super(message);
		this.code = code;
	}

	public RemoteCallProtocolException(String message, String code, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	/**
	 * The kind of failure.
	 *
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
}
