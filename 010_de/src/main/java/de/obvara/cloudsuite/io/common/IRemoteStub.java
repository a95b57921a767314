/*
 * Contract for a client stub that is both a message channel and a notification source; its connect
 * parameters identify the target through the bridge and bridglet keys.
 */
package de.obvara.cloudsuite.io.common;

import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.IArgs;

public interface IRemoteStub extends INotificationSupport, IMessageChannel {

	String ARG_BRIDGE = "bridge";

	/**
	 * Instance id of the bridglet to connect with.
	 */
	String ARG_BRIDGLET = "bridglet";

	public Object call(String methodName, IArgs parameters)
			throws RemoteException;

	public void connect(IArgs parameters) throws RemoteException;

	public void disconnect() throws RemoteException;

	public IArgs getParameters() throws RemoteException;

	public void messageLoop();

	public void setResult(IArgs result) throws RemoteException;
}
