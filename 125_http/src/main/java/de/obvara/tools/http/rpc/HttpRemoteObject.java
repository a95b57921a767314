package de.obvara.tools.http.rpc;

import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallConnectException;
import de.obvara.tools.remote.RemoteCallProtocolException;
import de.obvara.tools.remote.RemoteObject;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

/**
 * A {@link RemoteObject} reached by HTTP at an URL. The method name is sent
 * as path element and/or as parameter "_name".
 */
public class HttpRemoteObject extends RemoteObject {

	private final URL url;

	/**
	 * By default the method name is sent as parameter "_name" and not in the path; both may be
	 * enabled together.
	 */
	private boolean appendMethodToArgs = true;

	private boolean appendMethodToPath = false;

	public HttpRemoteObject(HttpRemoteContext context, String url)
			throws MalformedURLException {
		this(context, new URL(url));
	}

	public HttpRemoteObject(HttpRemoteContext context, URL url) {
		super(context);
		this.url = url;
	}

	/**
	 * Check that the host can be reached.
	 * 
	 * @throws RemoteCallProtocolException
	 */
	public void checkConnection() throws RemoteCallProtocolException {
		try (Socket socket = new Socket()) {
			// Only probes TCP reachability of host and port within the connection timeout. No HTTP
			// request is sent, and the socket is always closed.
			socket.connect(new InetSocketAddress(getHost(), getPort()),
					getContext().getConnectionTimeout());
		} catch (ConnectException e) {
			throw new RemoteCallConnectException(e);
		} catch (IOException e) {
			// Other failures, such as an unknown host or a timeout, are rewrapped so callers see
			// one exception type.
			throw new RemoteCallConnectException(new ConnectException(
					e.getMessage()));
		}
	}

	@Override
	public RemoteCall createCall(String name) {
		return new HttpRemoteCall(this, name);
	}

	@Override
	public HttpRemoteContext getContext() {
		return (HttpRemoteContext) super.getContext();
	}

	public String getHost() {
		return url.getHost();
	}

	/**
	 * The port, the default port of the protocol if none is given.
	 * 
	 * @return The port
	 */
	public int getPort() {
		int port = url.getPort();
		return port == -1 ? url.getDefaultPort() : port;
	}

	public URL getUrl() {
		return url;
	}

	public boolean isAppendMethodToArgs() {
		return appendMethodToArgs;
	}

	public boolean isAppendMethodToPath() {
		return appendMethodToPath;
	}

	public void setAppendMethodToArgs(boolean appendMethodToArgs) {
		this.appendMethodToArgs = appendMethodToArgs;
	}

	public void setAppendMethodToPath(boolean appendMethodToPath) {
		this.appendMethodToPath = appendMethodToPath;
	}
}
