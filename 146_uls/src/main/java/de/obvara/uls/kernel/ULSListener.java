package de.obvara.uls.kernel;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.yalf.api.ILogger;

/**
 * Base of the listeners feeding a ULS servlet container: a listener receives packets from its
 * source (a socket, a directory, ...) and passes each to the servlet at its URI prefix, using a
 * pool of worker threads.
 */
public abstract class ULSListener implements IElementConfigurable, IElementSerializable {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Number of worker threads. Values below 1 still give one thread at start.
	 */
	private int poolSize = 5;

	/**
	 * Extra attempts after the first one for a 503 answer. With 0, each packet is sent once.
	 */
	private int retryCount = 0;

	/**
	 * Every packet of this listener is posted to this path.
	 */
	private String uriPrefix = "/"; //$NON-NLS-1$

	private IULSDispatcher dispatcher;

	private ExecutorService workers;

	private Server server;

	protected ULSListener() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		setPoolSize(ElementTools.getInt(element, "poolSize", getPoolSize())); //$NON-NLS-1$
		setRetryCount(ElementTools.getInt(element, "retryCount", getRetryCount())); //$NON-NLS-1$
		setUriPrefix(ElementTools.getString(element, "uriPrefix", getUriPrefix())); //$NON-NLS-1$
	}

	/**
	 * Pass a packet to the servlet layer at the URI prefix. A packet the service asks to retry is
	 * tried again up to {@link #getRetryCount()} times.
	 */
	protected ULSResponse dispatch(Map<String, String> parameters, String contentType, byte[] content)
			throws IOException {
		if (dispatcher == null) {
			throw new IOException("listener not attached to a servlet container"); //$NON-NLS-1$
		}
		ULSResponse response = dispatcher.dispatch(getUriPrefix(), parameters, contentType, content);
		// Example: a retryCount of 2 sends a packet at most three times. The last answer is
		// returned even if it still asks for a retry.
		for (int i = 0; i < getRetryCount() && response.isRetry(); i++) {
			Log.debug("retry packet ({})", i + 1); //$NON-NLS-1$
			response = dispatcher.dispatch(getUriPrefix(), parameters, contentType, content);
		}
		return response;
	}

	/**
	 * Run <code>task</code> on a worker thread.
	 */
	protected void execute(Runnable task) {
		// Valid only between start and stop, because workers is null outside that span.
		workers.execute(task);
	}

	public IULSDispatcher getDispatcher() {
		return dispatcher;
	}

	/**
	 * @return The Jetty server of the servlet container while started, else null.
	 */
	public Server getServer() {
		return server;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public String getUriPrefix() {
		return uriPrefix;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		element.setAttributeValue("poolSize", String.valueOf(getPoolSize())); //$NON-NLS-1$
		element.setAttributeValue("retryCount", String.valueOf(getRetryCount())); //$NON-NLS-1$
		element.setAttributeValue("uriPrefix", getUriPrefix()); //$NON-NLS-1$
	}

	public void setDispatcher(IULSDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	/**
	 * Set by the container before start. Subclasses such as HttpListener add their connectors to
	 * this server.
	 */
	public void setServer(Server server) {
		this.server = server;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setUriPrefix(String uriPrefix) {
		this.uriPrefix = uriPrefix;
	}

	/**
	 * Start receiving packets.
	 */
	public void start() throws Exception {
		// The pool exists before the source opens, so a packet that arrives at once has a worker.
		workers = Executors.newFixedThreadPool(Math.max(1, getPoolSize()));
		startListening();
	}

	/**
	 * Open the packet source.
	 */
	protected abstract void startListening() throws Exception;

	/**
	 * Stop receiving packets; packets in progress are given a short time to finish.
	 */
	public void stop() throws Exception {
		try {
			// The source closes first so no new work is queued. The pool is shut down even if
			// closing fails.
			stopListening();
		} finally {
			if (workers != null) {
				workers.shutdown();
				// Waits at most 10 seconds. Tasks still running after that are not interrupted.
				workers.awaitTermination(10, TimeUnit.SECONDS);
				workers = null;
			}
		}
	}

	/**
	 * Close the packet source.
	 */
	protected abstract void stopListening() throws Exception;

}
