package de.obvara.tools.remote;

/**
 * A remote call failed in the communication: connection, protocol,
 * (un)marshalling or configuration. The code names the kind of failure.
 */
public class RemoteCallProtocolException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final String ERROR_PROTOCOL_OTHER = "Protocol-Other"; //$NON-NLS-1$

	/**
	 * Subclasses pass fixed codes such as ERROR_CONNECT, so callers can branch on getCode()
	 * instead of the class.
	 */
	private final String code;

	public RemoteCallProtocolException(String message, String code) {
		super(message);
		this.code = code;
	}

	public RemoteCallProtocolException(String message, String code,
			Throwable cause) {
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
