package de.obvara.uls.http;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import de.obvara.uls.kernel.PortListener;

/**
 * Serves the servlets of the container over HTTP: the listener opens an HTTP connector on the
 * container's servlet engine, so requests reach the servlets directly.
 */
public class HttpListener extends PortListener {

	private ServerConnector connector;

	public HttpListener() {
		// Listens on port 80 unless the configuration names other ports.
		super("80"); //$NON-NLS-1$
	}

	@Override
	protected void openPort(int port) throws Exception {
		Server server = getServer();
		// Half the pool size, at least one, becomes the acceptor count, and -1 leaves the selector
		// count to Jetty. Example: a pool of 5 gives 2 acceptors.
		ServerConnector newConnector = new ServerConnector(server, Math.max(1, getPoolSize() / 2), -1);
		newConnector.setPort(port);
		server.addConnector(newConnector);
		try {
			newConnector.start();
		} catch (Exception e) {
			// A connector that fails to start is removed again, so the next port of the definition
			// is tried on an unchanged server.
			server.removeConnector(newConnector);
			throw e;
		}
		connector = newConnector;
		setCurrentPort(newConnector.getLocalPort());
	}

	@Override
	protected void stopListening() throws Exception {
		try {
			if (connector != null) {
				connector.stop();
				getServer().removeConnector(connector);
			}
		} finally {
			connector = null;
			super.stopListening();
		}
	}

}
