package de.obvara.tools.remote;

/**
 * A value received from the remote side could not be read.
 */
public class RemoteCallUnmarshallingException extends
		RemoteCallProtocolException {

	private static final long serialVersionUID = 1L;

	public static final String ERROR_UNMARSHALLING_OTHER = "Unmarshalling-Other"; //$NON-NLS-1$

	/**
	 * Copies the message of e, which may be null.
	 */
	public RemoteCallUnmarshallingException(Exception e) {
		super(e.getMessage(), ERROR_UNMARSHALLING_OTHER, e);
	}

	/**
	 * For failures without an exception as cause; the code is still ERROR_UNMARSHALLING_OTHER.
	 */
	public RemoteCallUnmarshallingException(String message) {
		super(message, ERROR_UNMARSHALLING_OTHER);
	}
}
