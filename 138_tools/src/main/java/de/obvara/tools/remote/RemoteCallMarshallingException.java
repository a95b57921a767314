package de.obvara.tools.remote;

/**
 * A value could not be prepared for sending to the remote side.
 */
public class RemoteCallMarshallingException extends RemoteCallProtocolException {

	private static final long serialVersionUID = 1L;

	public static final String ERROR_MARSHALLING_OTHER = "Marshalling-Other"; //$NON-NLS-1$

	public RemoteCallMarshallingException(Exception e) {
		// Copies the message of e, which may be null. The code is always ERROR_MARSHALLING_OTHER.
		super(e.getMessage(), ERROR_MARSHALLING_OTHER, e);
	}
}
