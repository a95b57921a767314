package de.obvara.remote.core;

import de.obvara.tools.reflect.IInvocationSupport;

import java.io.IOException;

/**
 * A remote object only knows how to create remote calls and provide enough
 * information for further processing (id of a record, etc...).
 *
 */
public interface IRemoteObject extends IInvocationSupport {
	/**
	 * Throws IOException when the remote side cannot be reached.
	 */
	public void checkConnection() throws IOException;

	IRemoteCall createCall(String name);

	IRemoteContext getContext();
}
