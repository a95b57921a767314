package de.obvara.remote.core;

import de.obvara.tools.functor.IArgs;

/**
 * A factory for creating a remote client context.
 *
 * Remote contexts keep protocol and media specific information of the
 * connection. Different remote contexts may provide different functional areas
 * for one resource
 *
 */
public interface IRemoteContextFactory<T extends IRemoteContext> {
	/**
	 * The url key describing the server endpoint we want to connect to
	 */
	String ARG_URL = "de_obvara_remote_url";

	/**
	 * Implementations may return null when args do not suit them, letting
	 * StandardRemoteContextFactory try the next factory.
	 */
	T createContext(IArgs args) throws RemoteException;
}
