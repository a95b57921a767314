package de.obvara.uls.container;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;

import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.uls.kernel.IULSDispatcher;
import de.obvara.uls.kernel.ULSListener;
import de.obvara.uls.kernel.ULSResponse;

/**
 * The servlet engine of the ULS service containers: it serves the servlets of its contexts on an
 * internal loopback connector and feeds the packets of its {@link ULSListener} to them.
 */
public class ULSServletContainer implements IULSDispatcher {

	private static final ILogger Log = PACKAGE.Log;

	private String id;

	private Object environment;

	private Object context;

	private ULSListener listener;

	private final List<IReporter> reporters = new ArrayList<IReporter>();

	private final List<ULSServletContext> servletContexts = new ArrayList<ULSServletContext>();

	private Server server;

	private ServerConnector localConnector;

	public ULSServletContainer() {
		super();
	}

	public void addReporter(IReporter reporter) {
		reporters.add(reporter);
	}

	public void addServletContext(ULSServletContext servletContext) {
		servletContexts.add(servletContext);
	}

	public void clearServletContexts() {
		servletContexts.clear();
	}

	public ULSServletContext createServletContext(File baseDir, String path) {
		return new ULSServletContext(baseDir, path);
	}

	/**
	 * Post the packet to the servlet serving <code>path</code>.
	 */
	@Override
	public ULSResponse dispatch(String path, Map<String, String> parameters, String contentType, byte[] content)
			throws IOException {
		// localConnector is set only once the server has started, and stop clears it, so it shows
		// whether a request can be posted.
		if (localConnector == null) {
			throw new IOException("servlet container " + id + " not started"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		StringBuilder query = new StringBuilder();
		if (parameters != null) {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				// The first parameter opens the query with '?' and the rest are joined with '&'.
				// Keys and values are URL-encoded as UTF-8, and a null value becomes the text
				// "null". Example: {a=1, b=x y} gives "?a=1&b=x+y".
				query.append(query.length() == 0 ? "?" : "&"); //$NON-NLS-1$ //$NON-NLS-2$
				query.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8.name())).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8.name()));
			}
		}
		// A path without a leading slash is made absolute, so "sign" and "/sign" reach the same
		// servlet.
		String target = path.startsWith("/") ? path : "/" + path; //$NON-NLS-1$ //$NON-NLS-2$
		// Requests go to the loopback connector that start opened on a free port.
		URL url = new URL("http", "127.0.0.1", localConnector.getLocalPort(), target + query); //$NON-NLS-1$ //$NON-NLS-2$
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setRequestMethod("POST"); //$NON-NLS-1$
			connection.setDoOutput(true);
			if (contentType != null) {
				connection.setRequestProperty("Content-Type", contentType); //$NON-NLS-1$
			}
			try (OutputStream out = connection.getOutputStream()) {
				if (content != null) {
					out.write(content);
				}
			}
			int status = connection.getResponseCode();
			// For a status of 400 or more the body comes from the error stream, which may be null.
			// The body then stays empty rather than null.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] body = new byte[0];
			if (in != null) {
				try (InputStream is = in) {
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					is.transferTo(buffer);
					body = buffer.toByteArray();
				}
			}
			return new ULSResponse(status, connection.getContentType(), body);
		} finally {
			connection.disconnect();
		}
	}

	public Object getContext() {
		return context;
	}

	public Object getEnvironment() {
		return environment;
	}

	public String getId() {
		return id;
	}

	public ULSListener getListener() {
		return listener;
	}

	/**
	 * @return The Jetty server while started, else null.
	 */
	public Server getServer() {
		return server;
	}

	public ULSServletContext getServletContext(String path) {
		for (ULSServletContext servletContext : servletContexts) {
			if (servletContext.getPath() == null ? path == null : servletContext.getPath().equals(path)) {
				return servletContext;
			}
		}
		return null;
	}

	public List<ULSServletContext> getServletContexts() {
		return servletContexts;
	}

	public void removeReporter(IReporter reporter) {
		reporters.remove(reporter);
	}

	/**
	 * Report a packet that failed to all reporters.
	 */
	public void reportError(String message, Throwable throwable) {
		Log.warn("{} {}", id, message); //$NON-NLS-1$
		// Iterates over a copy, so a reporter may add or remove reporters while it is being
		// notified.
		for (IReporter reporter : new ArrayList<IReporter>(reporters)) {
			reporter.reportError(id, message, throwable, 0);
		}
	}

	public void setContext(Object context) {
		this.context = context;
	}

	public void setEnvironment(Object environment) {
		this.environment = environment;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setListener(ULSListener listener) {
		this.listener = listener;
	}

	/**
	 * Start the servlets of all contexts, then the listener. A running container is restarted.
	 */
	public synchronized void start() throws Exception {
		// A running container is stopped first, so its listener and connectors are released before
		// the new server is built.
		if (server != null) {
			stop();
		}
		Server newServer = new Server();
		ServerConnector connector = new ServerConnector(newServer);
		connector.setHost("127.0.0.1"); //$NON-NLS-1$
		// Port 0 lets the system choose a free port. dispatch reads it back through getLocalPort.
		connector.setPort(0);
		newServer.addConnector(connector);
		ContextHandlerCollection handlers = new ContextHandlerCollection();
		for (ULSServletContext servletContext : servletContexts) {
			handlers.addHandler(servletContext.createHandler());
		}
		newServer.setHandler(handlers);
		// A ClassLoader context becomes the class loader of every servlet context. The cast holds
		// because every handler added above is a ServletContextHandler.
		if (context instanceof ClassLoader) {
			for (Handler handler : handlers.getHandlers()) {
				((org.eclipse.jetty.server.handler.ContextHandler) handler).setClassLoader((ClassLoader) context);
			}
		}
		newServer.start();
		// These fields are set only after a successful start, so a failed start leaves the
		// container stopped.
		server = newServer;
		localConnector = connector;
		if (listener != null) {
			// The listener starts last, once the servlets can answer. It gets this container as
			// its dispatcher and the server that HttpListener adds its connector to.
			listener.setDispatcher(this);
			listener.setServer(server);
			listener.start();
		}
	}

	/**
	 * Stop the listener, then the servlets.
	 */
	public synchronized void stop() throws Exception {
		try {
			// The listener is stopped before the servlets, so no packet is posted to servlets that
			// are already stopped.
			if (listener != null && server != null) {
				listener.stop();
			}
		} finally {
			if (server != null) {
				try {
					server.stop();
				} finally {
					// Cleared even if stopping fails, so a later start builds a new server and
					// dispatch reports the container as not started.
					server = null;
					localConnector = null;
				}
			}
		}
	}

}
