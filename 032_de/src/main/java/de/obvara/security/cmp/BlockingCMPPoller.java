/*
 * Polls a CMP client for a pending certification request, waits for the outcome and returns it to
 * the caller. poll picks the path by timeout. Zero makes a single direct client call on the
 * caller's thread. A negative timeout waits on a background task without limit. A positive timeout
 * waits that many seconds and then returns the latest result seen. The background task runs
 * basicPoll on a fixed-size executor, one thread by default, so concurrent requests from one
 * poller are handled one after another. Exceptions thrown on the executor come back as
 * CMPException.
 */
package de.obvara.security.cmp;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BlockingCMPPoller {

	/**
	 * Holds the latest result, so a caller whose wait timed out can still read the result that
	 * basicPoll last stored.
	 */
	private class PollCallable implements Callable<ICertificationResult> {

		private ICertificationResult result;
		private final ICMPConnection connection;

		public PollCallable(ICertificationResult result,
				ICMPConnection connection) {
			this.result = result;
			this.connection = connection;
		}

		@Override
		public ICertificationResult call() throws Exception {
			return basicPoll(this);
		}

		public ICMPConnection getConnection() {
			return connection;
		}

		public ICertificationResult getResult() {
			return result;
		}

		public void setResult(ICertificationResult result) {
			this.result = result;
		}
	}

	private static final ILogger Log = PACKAGE.Log;
	private static final Attribute ATTR_POLLER = new Attribute("poller");

	/**
	 * Create (or fetch) a {@link BlockingCMPPoller} for client.
	 * 
	 * If <code>client</code> is {@link IAttributeSupport} and there is already
	 * a {@link BlockingCMPPoller} associated to it, this poller is returned.
	 * Otherwise, a new {@link BlockingCMPPoller} is created, associated to
	 * <code>client</code> if possible and returned.
	 * 
	 * @param client
	 *            A {@link ICMPClient} for which a {@link BlockingCMPPoller} may
	 *            be returned
	 * @return A poller capable of polling for a certification result
	 */
	public static BlockingCMPPoller create(ICMPClient client) {
		BlockingCMPPoller poller;
		if (client instanceof IAttributeSupport) {
			poller = (BlockingCMPPoller) ((IAttributeSupport) client)
					.getAttribute(ATTR_POLLER);
			if (poller == null) {
				poller = new BlockingCMPPoller(client);
				((IAttributeSupport) client).setAttribute(ATTR_POLLER, poller);
			}
		} else {
			poller = new BlockingCMPPoller(client);
		}
		return poller;
	}

	private final ICMPClient client;

	private ExecutorService executor;

	protected BlockingCMPPoller(ICMPClient client) {
		super();
		this.client = client;
	}

	protected ICertificationResult basicPoll(PollCallable callable)
			throws CMPException {
		// There is no deadline here; the only limit is the timeout on future.get in poll.
		while (!(callable.getResult() instanceof IIssuedCertificate)) {
			if (callable.getResult() instanceof IPendingCertificate) {
				IPendingCertificate pendingCert = (IPendingCertificate) callable
						.getResult();
				try {
					Thread.sleep(1000L * pendingCert.getCheckAfter());
				} catch (InterruptedException e) {
					// An interrupt only ends the current sleep; polling continues and the result
					// is not returned early.
					Log.log(Level.DEBUG, "interrupted...");
				}
				callable.setResult(getClient().poll(pendingCert,
						callable.getConnection()));
			} else {
				// Any result that is neither issued nor pending, including null, ends polling with
				// an exception.
				throw new CMPException("unsupported result: "
						+ callable.getResult());
			}
		}
		return callable.getResult();
	}

	protected ExecutorService createExecutor() {
		// The thread count comes from getFixedThreadCount, so at most that many polls run at once
		// and further submissions wait in the executor's queue.
		return Executors.newFixedThreadPool(getFixedThreadCount(),
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "CMPPoller executor");
						t.setDaemon(true);
						return t;
					}
				});
	}

	public ICMPClient getClient() {
		return client;
	}

	protected synchronized ExecutorService getExecutor() {
		if (executor == null) {
			this.executor = createExecutor();
		}
		return executor;
	}

	/**
	 * Subclasses can override this to poll several requests in parallel; it is read only once,
	 * when the executor is first created.
	 */
	protected int getFixedThreadCount() {
		return 1;
	}

	public ICertificationResult poll(ICertificationResult result,
			ICMPConnection connection) throws CMPException {
		// -1 makes poll wait on the future without a time limit.
		return poll(result, connection, -1);
	}

	public ICertificationResult poll(ICertificationResult result,
			ICMPConnection connection, long timeout) throws CMPException {
		PollCallable callable = new PollCallable(result, connection);
		// Zero skips the executor. A pending result gets exactly one client poll. Any other result
		// goes through basicPoll, which returns an issued certificate unchanged and throws for
		// everything else.
		if (timeout == 0) {
			try {
				// a single shot - no thread scheduling, so basic exception
				// handling is ok here
				if (result instanceof IPendingCertificate) {
					return getClient().poll((IPendingCertificate) result,
							connection);
				}
				return callable.call();
			} catch (CMPException e) {
				throw e;
			} catch (Exception e) {
				throw new CMPException(e);
			}
		} else {
			Future<ICertificationResult> future = getExecutor().submit(callable);
			// A positive timeout is in seconds, e.g. 20 waits 20 s. On timeout or interrupt the
			// latest stored result is returned, which may still be pending, and the background
			// task is not cancelled, so it keeps polling.
			try {
				if (timeout < 0) {
					return future.get();
				} else {
					return future.get(timeout, TimeUnit.SECONDS);
				}
			} catch (TimeoutException e) {
				// return latest result...
				return callable.getResult();
			} catch (InterruptedException e) {
				// return latest result...
				return callable.getResult();
			} catch (ExecutionException e) {
				// translate cmp exceptions...
				CMPException cmpException = ExceptionTools
						.getFromChain(e, CMPException.class);
				// A CMPException found in the chain of the ExecutionException is rethrown as it
				// is; otherwise the whole ExecutionException is wrapped, so callers only ever see
				// CMPException.
				if (cmpException == null) {
					throw new CMPException(e);
				}
				throw cmpException;
			} catch (Exception e) {
				// any other should not silently ever happen
				throw new CMPException(e);
			}
		}
	}
}
