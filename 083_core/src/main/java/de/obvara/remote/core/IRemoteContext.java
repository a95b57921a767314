package de.obvara.remote.core;

import de.obvara.tools.functor.IArgs;

/**
 * A remote context keeps information about protocol and media specific
 * particularities of the context (header, protocol, ...)
 *
 */
public interface IRemoteContext {
	/**
	 * A key in the call parameter to store the session description
	 */
	String ARG_SESSION = "_session";

	/**
	 * Attach to this context. We may run without
	 */
	void attach();

	/**
	 * Create a remote object for working with a specified resource
	 *
	 * @param args
	 *
	 * @return A remote object
	 *
	 * @throws RemoteException
	 */
	IRemoteObject createObject(IArgs args) throws RemoteException;

	/**
	 * Detach from this context. We may run without
	 */
	void detach();

	/**
	 * Execute any protocol specific code before every call
	 *
	 * @param remoteCall
	 */
	void executeBefore(IRemoteCall remoteCall);

	/**
	 * Execute protocol specific code after a call
	 *
	 * @param remoteCall
	 */
	void executeFinally(IRemoteCall remoteCall);

	/**
	 * Marshal a value for sending via a remote context
	 *
	 * @param value
	 * @return
	 * @throws RemoteCallMarshallingException
	 */
	Object marshal(Object value) throws RemoteCallMarshallingException;

	/**
	 * Unmarshal a value from a remote context
	 *
	 * @param value
	 * @return
	 * @throws RemoteCallUnmarshallingException
	 */
	Object unmarshal(Object value) throws RemoteCallUnmarshallingException;
}
