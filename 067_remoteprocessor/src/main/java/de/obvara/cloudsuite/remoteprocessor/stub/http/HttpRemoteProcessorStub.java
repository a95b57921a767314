/*
 * Base for the HTTP stubs, holding three pieces of state: the HttpRemoteContext with encoding,
 * timeouts and key and trust store settings, the HttpRemoteObject bound to the host URL, and a
 * connected flag. The context is built in the constructor, so its setters work before any host is
 * known. setHost or configure then binds a new remote object to whatever context is current at
 * that moment. A setRemoteContext call after that leaves getRemoteContext returning a different
 * instance from the one the remote object was built with. connect and disconnect flip the
 * connected flag, and checkSession consults it.
 */
package de.obvara.cloudsuite.remoteprocessor.stub.http;

import de.obvara.cloudsuite.remoteprocessor.api.IRemoteProcessorService;
import de.obvara.cloudsuite.remoteprocessor.api.RemoteProcessorException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.http.content.HttpEntityApplicationFormUrlEncodedWithObvaraPrimitiveDecoder;
import de.obvara.tools.http.content.HttpEntityAutoWithObvaraPrimitiveEncoder;
import de.obvara.tools.http.rpc.HttpRemoteContext;
import de.obvara.tools.http.rpc.HttpRemoteObject;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;

import java.net.MalformedURLException;

public abstract class HttpRemoteProcessorStub implements
		IRemoteProcessorService, IElementConfigurable {
	public static final String ARG_HOST_URL = "hostUrl";
	public static final String METHOD_CONNECT = "connect";
	public static final String METHOD_DISCONNECT = "disconnect";
	public static final String ARG_ARGS = "args";

	private HttpRemoteObject remoteObject;
	private HttpRemoteContext remoteContext;
	private boolean connected;
	private boolean strict = true;

	/**
	 * Creating the context eagerly means the timeout and store setters find a context unless
	 * setRemoteContext or setRemoteObject later replaces it with null.
	 */
	protected HttpRemoteProcessorStub() {
		super();
		this.remoteContext = createRemoteContext();
	}

	protected void checkSession() throws RemoteProcessorException {
		// With strict turned off, the connected flag is ignored and calls go out even without a
		// prior connect.
		if (isStrict() && !isConnected()) {
			throw new RemoteProcessorException("SessionInvalidState",
					"device not connected");
		}

	}

	@Override
	public void close() {
		// The null check covers a context cleared through setRemoteContext(null) or taken from a
		// remote object that has none.
		if (getRemoteContext() != null) {
			getRemoteContext().close();
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		try {
			setHost(ElementTools.getString(element, ARG_HOST_URL, null));
		} catch (MalformedURLException e) {
			// A malformed hostUrl is reported as IllegalArgumentException rather than
			// ConfigurationException, and the context is then left unconfigured.
			throw new IllegalArgumentException(e);
		}
		// The context is configured after the remote object was built with it, so the settings
		// land on that same context instance.
		getRemoteContext().configure(element);
	}

	@Override
	public void connect(IArgs args) throws RemoteProcessorException {
		// This check applies even when strict is false. connected becomes true only after execute
		// returns, so a failed connect leaves the stub disconnected and able to retry.
		if (isConnected()) {
			throw new RemoteProcessorException("SessionInvalidState",
					"device already connected");
		}
		try {
			RemoteCall call = getRemoteObject().createCall(METHOD_CONNECT);
			call.addParameter(ARG_ARGS, args);
			call.execute();
			connected = true;
		} catch (RemoteCallInvocationTargetException e) {
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		} catch (RemoteCallProtocolException e) {
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		}
	}

	protected HttpRemoteContext createRemoteContext() {
		HttpRemoteContext context = new HttpRemoteContext();
		context.setEncoder(new HttpEntityAutoWithObvaraPrimitiveEncoder());
		context
				.registerDecoder(
						"application/x-www-form-urlencoded",
						new HttpEntityApplicationFormUrlEncodedWithObvaraPrimitiveDecoder());
		return context;
	}

	@Override
	public void disconnect() throws RemoteProcessorException {
		checkSession();
		try {
			// The flag is cleared before the remote call, so the stub counts as disconnected even
			// when the remote disconnect fails.
			connected = false;
			RemoteCall call = getRemoteObject().createCall(METHOD_DISCONNECT);
			call.execute();
		} catch (RemoteCallInvocationTargetException e) {
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		} catch (RemoteCallProtocolException e) {
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		}
	}

	public int getConnectionTimeout() {
		return getRemoteContext().getConnectionTimeout();
	}

	public HttpRemoteContext getRemoteContext() {
		return remoteContext;
	}

	public HttpRemoteObject getRemoteObject() {
		return remoteObject;
	}

	public int getSocketTimeout() {
		return getRemoteContext().getSocketTimeout();
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isStrict() {
		return strict;
	}

	public void setConnectionTimeout(int timeout) {
		getRemoteContext().setConnectionTimeout(timeout);
	}

	public void setHost(String host) throws MalformedURLException {
		// Each call builds a fresh remote object bound to the current context, replacing any
		// earlier one.
		remoteObject = new HttpRemoteObject(getRemoteContext(), host);
	}

	public void setKeyPassword(char[] password) {
		getRemoteContext().setKeyPassword(password);
	}

	public void setKeyStoreLocator(ILocator locator) {
		getRemoteContext().setKeyStoreLocator(locator);
	}

	public void setKeyStorePassword(char[] password) {
		getRemoteContext().setKeyStorePassword(password);
	}

	public void setRemoteContext(HttpRemoteContext remoteContext) {
		this.remoteContext = remoteContext;
	}

	public void setRemoteObject(HttpRemoteObject remoteObject) {
		// A non-null remote object brings its own context with it; passing null clears the object
		// but keeps the current context.
		if (remoteObject != null) {
			setRemoteContext(remoteObject.getContext());
		}
		this.remoteObject = remoteObject;
	}

	public void setSocketTimeout(int timeout) {
		getRemoteContext().setSocketTimeout(timeout);
	}

	public void setSslHostVerification(boolean verify) {
		getRemoteContext().setSslHostVerification(verify);

	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public void setTrustStoreLocator(ILocator locator) {
		getRemoteContext().setTrustStoreLocator(locator);
	}

	public void setTrustStorePassword(char[] password) {
		getRemoteContext().setTrustStorePassword(password);
	}

}
