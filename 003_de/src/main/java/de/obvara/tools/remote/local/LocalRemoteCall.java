package de.obvara.tools.remote.local;

import de.obvara.service.api.ServiceException;
import de.obvara.service.local.container.LocalServiceContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallConnectException;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;
import de.obvara.tools.remote.RemoteObject;

import java.net.ConnectException;

/**
 * A LocalRemoteCall is a execution of a remote method on a remote object.
 * 
 */
public class LocalRemoteCall extends RemoteCall {

	/**
	 * Create a new LocalRemoteCall
	 * 
	 * @param remote
	 *            The remote
	 * @param name
	 *            The name of the method to invoke
	 */
	public LocalRemoteCall(RemoteObject remote, String name) {
		super(remote, name);
	}

	/**
	 * Actually invoke the remote method on the remote type.
	 */
	@Override
	public Object execute() throws RemoteCallInvocationTargetException, RemoteCallProtocolException {
		// Only LocalRemoteObject creates this call, so the cast holds; the URL host names the
		// container and the path the service.
		LocalRemoteObject remote = (LocalRemoteObject) getRemote();
		String host = remote.getUrl().getHost();
		String path = remote.getUrl().getPath();
		LocalServiceContainer container = LocalServiceContainer.lookupContainer(host);
		if (container == null) {
			// An unknown host is reported as a connect failure, before any context hooks run.
			throw new RemoteCallConnectException(new ConnectException("no container " + host));
		}
		try {
			// push the current remote context to e.g. update
			// the session state in the context
			getContext().executeBefore(this);
			//
			// fill in calling parameters for the server
			addParameter("_name", getName());
			// The marshalled arguments are not sent; the container receives the raw argument
			// object.
			@SuppressWarnings("unused")
			IArgs serializedArgs = (IArgs) getContext().marshal(getArgs());
			// do the actual local remote call
			//
			Object serializedResult = container.execute((path.endsWith("/")) ? (path + getName())
					: (path + "/" + getName()), getArgs(),
					((LocalRemoteContext) getRemote().getContext()).getSessionContext());
			return getContext().unmarshal(serializedResult);
		} catch (ServiceException e) {
			// Remote call exceptions wrapped by the service are rethrown unchanged so callers see
			// the original kind.
			if (e.getCause() instanceof RemoteCallInvocationTargetException) {
				throw (RemoteCallInvocationTargetException) e.getCause();
			}
			if (e.getCause() instanceof RemoteCallProtocolException) {
				throw (RemoteCallProtocolException) e.getCause();
			}
			// Any other service failure becomes an invocation error with empty extra fields.
			throw new RemoteCallInvocationTargetException(e.getMessage(), "", "");
		} finally {
			// let the remote context finish the call
			getContext().executeFinally(this);
		}
	}
}
