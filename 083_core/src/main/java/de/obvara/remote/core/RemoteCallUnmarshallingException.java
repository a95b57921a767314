/*
 * Protocol exception for failures while unmarshalling results; constructors without an explicit
 * code use ERROR_UNMARSHALLING_OTHER, and the exception-only one also takes the wrapped
 * exception's message, which is how AbstractRemoteContext.unmarshal wraps IOExceptions.
 */
package de.obvara.remote.core;

public class RemoteCallUnmarshallingException extends RemoteCallProtocolException {

	public static final String ERROR_UNMARSHALLING_OTHER = "Unmarshalling-Other";

	public RemoteCallUnmarshallingException(Exception e) {
		super(e.getMessage(), ERROR_UNMARSHALLING_OTHER, e);
	}

	public RemoteCallUnmarshallingException(String message) {
		super(message, ERROR_UNMARSHALLING_OTHER);
	}

	public RemoteCallUnmarshallingException(String message, String code) {
		super(message, code);
	}

	public RemoteCallUnmarshallingException(String message, String code, Throwable cause) {
		super(message, code, cause);
	}
}
