/*
 * Wraps a ConnectException as a protocol exception, reusing its message and tagging it with the
 * code ERROR_CONNECT.
 */
package de.obvara.remote.core;

import java.net.ConnectException;

public class RemoteCallConnectException extends RemoteCallProtocolException {

	public static final String ERROR_CONNECT = "Connect-Other";

	public RemoteCallConnectException(ConnectException e) {
		super(e.getMessage(), ERROR_CONNECT, e);
	}
}
