/*
 * Protocol exception for failures while marshalling values; callers may pass their own code, and
 * the cause-only constructor takes the cause's message and the code ERROR_MARSHALLING_OTHER, which
 * is how AbstractRemoteContext.marshal wraps IOExceptions.
 */
package de.obvara.remote.core;

public class RemoteCallMarshallingException extends RemoteCallProtocolException {

	public static final String ERROR_MARSHALLING_OTHER = "Marshalling-Other";

	public RemoteCallMarshallingException(String message, String code) {
		super(message, code);
	}

	public RemoteCallMarshallingException(String message, String code, Throwable cause) {
		super(message, code, cause);
	}

	public RemoteCallMarshallingException(Throwable cause) {
		super(cause.getMessage(), ERROR_MARSHALLING_OTHER, cause);
	}
}
