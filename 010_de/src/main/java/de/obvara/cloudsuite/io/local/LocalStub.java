/*
 * Keeps the connection arguments in memory instead of talking to a remote peer: basicConnect
 * stores them, and getParameters hands that same object back. Generic calls and the remote context
 * and remote object factories all yield null, postEvent answers any name with a MessageEvent
 * carrying no payload, and disconnect and setResult do nothing.
 */
package de.obvara.cloudsuite.io.local;

import de.obvara.cloudsuite.io.common.CommonStub;
import de.obvara.cloudsuite.io.common.MessageEvent;
import de.obvara.cloudsuite.io.common.RemoteException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.http.rpc.HttpRemoteContext;
import de.obvara.tools.http.rpc.HttpRemoteObject;
import de.obvara.tools.yalf.api.ILogger;

/**
 * A virtual stub running in memory.
 * 
 * 
 */
public class LocalStub extends CommonStub {

	@SuppressWarnings("unused")
	static private final ILogger Log = PACKAGE.Log;

	/**
	 * Set by basicConnect and null before the first connect, so getParameters returns null until
	 * then.
	 */
	private IArgs args;

	@Override
	protected void basicConnect(IArgs args) throws RemoteException {
		this.args = args;
	}

	@Override
	protected void basicDisconnect() throws RemoteException {
		// nothing to do
	}

	@Override
	public Object call(String method, IArgs args) throws RemoteException {
		return null;
	}

	protected IArgs callGetParameters() throws RemoteException {
		return Args.create();
	}

	@Override
	protected HttpRemoteContext createRemoteContext() {
		return null;
	}

	@Override
	protected HttpRemoteObject createRemoteObject() throws RemoteException {
		return null;
	}

	@Override
	public IArgs getParameters() throws RemoteException {
		return args;
	}

	@Override
	public MessageEvent postEvent(String name, IArgs event) {
		return new MessageEvent(name, null);
	}

	@Override
	public void setResult(IArgs result) throws RemoteException {
		// nothing to do
	}
}
