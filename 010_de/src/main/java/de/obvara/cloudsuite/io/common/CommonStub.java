/*
 * Base for a client stub that calls a remote peer over HTTP with JSON bodies and passes the peer's
 * notifications to local listeners. The constructor builds the HTTP context, and configure can
 * then adjust it. connect builds the remote object from the host URL before the subclass connect
 * step runs. The connected flag is shared with the thread started by messageLoopRun. That thread
 * keeps fetching and processing messages until the flag drops, through a close message or
 * disconnect, or until an exception ends it. Incoming event messages become ok, cancel or fail
 * events on the dispatcher.
 */
package de.obvara.cloudsuite.io.common;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.CancelEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.FailedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.OkEvent;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.http.content.HttpEntityApplicationJsonEncoder;
import de.obvara.tools.http.rpc.HttpRemoteContext;
import de.obvara.tools.http.rpc.HttpRemoteObject;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.yalf.api.ILogger;

import java.net.MalformedURLException;

public abstract class CommonStub implements IRemoteStub, IElementConfigurable,
		INotificationSupport {
	private static final ILogger Log = PACKAGE.Log;

	private HttpRemoteObject remoteObject;

	private HttpRemoteContext remoteContext;

	/**
	 * Volatile because connect and disconnect write it on caller threads, while the loop thread
	 * both reads it and clears it on a close message.
	 */
	private volatile boolean connected = false;

	private String hostUrl;

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	public CommonStub() {
		super();
		// This runs during construction, so a subclass override of createRemoteContext executes
		// before that subclass's own fields are initialized.
		this.remoteContext = createRemoteContext();
	}

	@Override
	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		eventDispatcher.addNotificationListener(eventType, listener);
	}

	abstract protected void basicConnect(IArgs parameters)
			throws RemoteException;

	abstract protected void basicDisconnect() throws RemoteException;

	protected void close() {
		if (remoteContext != null) {
			remoteContext.close();
		}
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		if (getRemoteContext() != null) {
			getRemoteContext().configure(config);
		}
	}

	@Override
	public final void connect(IArgs parameters) throws RemoteException {
		// The remote object is rebuilt on each connect, so setHostUrl must be called first;
		// basicConnect can then use getRemoteObject. If basicConnect throws, connected stays false
		// and a later disconnect does nothing.
		this.remoteObject = createRemoteObject();
		basicConnect(parameters);
		connected = true;
	}

	protected HttpRemoteContext createRemoteContext() {
		HttpRemoteContext context = new HttpRemoteContext();
		context.setSocketTimeout(180000);
		context.setEncoder(new HttpEntityApplicationJsonEncoder());
		return context;
	}

	protected HttpRemoteObject createRemoteObject() throws RemoteException {
		try {
			HttpRemoteObject remoteObject = new HttpRemoteObject(
					getRemoteContext(), getHostUrl());
			// Method names go into the request path, not into the argument map.
			remoteObject.setAppendMethodToArgs(false);
			remoteObject.setAppendMethodToPath(true);
			return remoteObject;
		} catch (MalformedURLException e) {
			// The URL failure is wrapped so that callers only ever handle RemoteException.
			throw new RemoteException(e);
		}
	}

	@Override
	public void disconnect() throws RemoteException {
		// An early return makes disconnect a no-op when the stub never connected or has already
		// disconnected.
		if (!connected) {
			return;
		}
		try {
			// The flag is cleared first so the loop thread stops at its next check; close still
			// runs in finally if basicDisconnect throws.
			connected = false;
			basicDisconnect();
		} finally {
			close();
		}
	}

	protected IArgs fetchMessage() throws RemoteException {
		// This default returns an empty Args with no type, so messageLoopProcess throws
		// "unexpected" on the first pass; stubs that run the loop override it.
		return Args.create();
	}

	public String getHostUrl() {
		return hostUrl;
	}

	@Override
	public abstract IArgs getParameters() throws RemoteException;

	protected HttpRemoteContext getRemoteContext() {
		return remoteContext;
	}

	protected HttpRemoteObject getRemoteObject() {
		return remoteObject;
	}

	public boolean isConnected() {
		return connected;
	}

	@Override
	public void messageLoop() {
	}

	protected void messageLoopError(Exception e) {
		// Skipped when no longer connected, so an exception raised after disconnect or a close
		// message fires no fail event.
		if (!isConnected()) {
			return;
		}
		Log.info("{} message loop error", this, e);

		Args eventArgs = Args.create();
		// Builds {name: fail, args: {error: {code, message}}}, the same shape as an incoming event
		// message; triggerEvent reads only the name.
		ArgTools.putPath(eventArgs, "name", "fail");
		ArgTools.putPath(eventArgs, "args.error.code", "unexpected");
		ArgTools.putPath(eventArgs, "args.error.message",
				ExceptionTools.getMessage(e));
		triggerEvent(eventArgs);
	}

	protected void messageLoopProcess(IArgs args) throws RemoteException {
		String type = ArgTools.getString(args, "type", null);
		// Clearing the flag makes the loop's while check fail after this message is handled.
		if ("close".equals(type)) {
			connected = false;
			close();
		} else if ("proceed".equals(type)) {
			// do nothing
		} else if ("error".equals(type)) {
			String code = ArgTools.getString(args, "error.code", null);
			String message = ArgTools.getString(args, "error.code", null);
			// The code becomes the exception text, and throwing ends the loop thread through
			// messageLoopError.
			throw new RemoteException(code);
		} else if ("event".equals(type)) {
			// Listener failures are swallowed so that one failing listener cannot stop the loop.
			try {
				triggerEvent(args);
			} catch (Exception e) {
				// ignore
			}
		} else {
			throw new RemoteException("unexpected");
		}
	}

	/**
	 * Start a thread implementing the bridglet reception loop.
	 */
	protected void messageLoopRun() {
		(new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The flag is rechecked before each fetch; any exception leaves the loop, so
					// the thread ends right after messageLoopError.
					while (isConnected()) {
						IArgs message = fetchMessage();
						messageLoopProcess(message);
					}
				} catch (Exception e) {
					messageLoopError(e);
				}
			}
		}, "stub message loop")).start();
	}

	@Override
	public AbstractMessage poll() {
		return null;
	}

	@Override
	public AbstractMessage postClose() {
		return null;
	}

	@Override
	public AbstractMessage postEvent(String name, IArgs args) {
		return null;
	}

	@Override
	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		eventDispatcher.removeNotificationListener(eventType, listener);
	}

	public void setHostUrl(String hostUrl) {
		this.hostUrl = hostUrl;
	}

	protected void triggerEvent(IArgs args) {
		Event event = null;
		// A missing name, or any name other than ok, cancel or fail (for example "update"),
		// dispatches nothing.
		String name = ArgTools.getString(args, "name", null);
		if ("ok".equals(name)) {
			event = new OkEvent(this);
		} else if ("cancel".equals(name)) {
			event = new CancelEvent(this);
		} else if ("fail".equals(name)) {
			event = new FailedEvent(this, null);
		}
		if (event != null) {
			eventDispatcher.triggerEvent(event);
		}
	}

}
