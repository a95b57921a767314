/*
 * Wraps a SocketTimeoutException as a protocol exception, reusing its message and tagging it with
 * ERROR_TIMEOUT.
 */
package de.obvara.remote.core;

import java.net.SocketTimeoutException;

public class RemoteCallTimeout extends RemoteCallProtocolException {

	public static final String ERROR_TIMEOUT = "Timeout-Other";

	public RemoteCallTimeout(SocketTimeoutException e) {
		super(e.getMessage(), ERROR_TIMEOUT, e);
	}

}
