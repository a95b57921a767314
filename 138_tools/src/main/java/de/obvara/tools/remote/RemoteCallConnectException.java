package de.obvara.tools.remote;

import java.net.ConnectException;

/**
 * The remote side could not be reached.
 */
public class RemoteCallConnectException extends RemoteCallProtocolException {

	private static final long serialVersionUID = 1L;

	public static final String ERROR_CONNECT = "Connect-Other"; //$NON-NLS-1$

	public RemoteCallConnectException(ConnectException e) {
		// Keeps the ConnectException as cause along with its message. The code is always
		// ERROR_CONNECT.
		super(e.getMessage(), ERROR_CONNECT, e);
	}
}
