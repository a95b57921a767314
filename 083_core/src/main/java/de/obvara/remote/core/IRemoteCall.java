package de.obvara.remote.core;

import de.obvara.tools.functor.IArgs;

/**
 * A remote call may contain additional information (session etc) and provide
 * support for calling remote functions
 *
 */
public interface IRemoteCall {
	/**
	 * Name may be a path into nested parameters in AbstractRemoteCall.
	 */
	void addParameter(String name, Object value);

	void addParameters(IArgs args);

	Object execute() throws RemoteCallInvocationTargetException, RemoteCallProtocolException;

	Object getParameter(String name);

	IArgs getParameters();
}
