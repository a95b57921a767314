/*
 * Keeps polling a CMP client for a pending certification request, in the background, until it is
 * issued, and reports the outcome to a callback. poll wraps each request in a PollCallable. With a
 * timeout of zero it runs one attempt on the caller's thread. Otherwise start adds the callable to
 * a shared queue and submits it to an executor, where basicPoll sleeps, polls and repeats. Every
 * exit from basicPoll, except a cancellation, goes through ended, which notifies the handler and
 * removes the request from the queue. waitProcessed blocks until that queue is empty or its
 * timeout passes, then cancels and ends whatever is still open.
 */
package de.obvara.security.cmp;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class AsyncCMPPoller {

	/**
	 * Called by ended with the latest result. This can run on an executor thread or on the thread
	 * calling waitProcessed, so implementations must not assume the caller's thread.
	 */
	public interface ICallbackHandler {
		void requestProcessed(ICertificationResult result);
	}

	/**
	 * Holds the state of one request; result is replaced after every poll, so the latest answer
	 * stays readable even after the task stops early.
	 */
	private class PollCallable implements Callable<ICertificationResult> {

		private ICertificationResult result;
		private final ICMPConnection connection;
		private final ICallbackHandler callbackHandler;
		/**
		 * In milliseconds: 0 means a single attempt, a negative value means no deadline.
		 */
		private final long timeout;

		/**
		 * Stays null until start calls setFuture after submission, so the task may already be
		 * running while this is still null.
		 */
		private Future<ICertificationResult> future;

		public PollCallable(ICertificationResult result,
				ICMPConnection connection, long timeout,
				ICallbackHandler callbackHandler) {
			this.result = result;
			this.connection = connection;
			this.callbackHandler = callbackHandler;
			this.timeout = timeout;
		}

		@Override
		public ICertificationResult call() throws Exception {
			return basicPoll(this);
		}

		public ICallbackHandler getCallbackHandler() {
			return callbackHandler;
		}

		public ICMPConnection getConnection() {
			return connection;
		}

		public Future<ICertificationResult> getFuture() {
			return future;
		}

		public ICertificationResult getResult() {
			return result;
		}

		public long getTimeout() {
			return timeout;
		}

		public void setFuture(Future future) {
			this.future = future;
		}

		public void setResult(ICertificationResult result) {
			this.result = result;
		}
	}

	private static final ILogger Log = PACKAGE.Log;
	private static final Attribute ATTR_POLLER = new Attribute("poller");

	/**
	 * Create (or fetch) a {@link AsyncCMPPoller} for client.
	 * 
	 * If <code>client</code> is {@link IAttributeSupport} and there is already
	 * a {@link AsyncCMPPoller} associated to it, this poller is returned.
	 * Otherwise, a new {@link AsyncCMPPoller} is created, associated to
	 * <code>client</code> if possible and returned.
	 * 
	 * @param client
	 *            A {@link ICMPClient} for which an {@link AsyncCMPPoller} may
	 *            be returned
	 * @return A poller capable of polling for a certification result
	 */
	public static AsyncCMPPoller create(ICMPClient client) {
		AsyncCMPPoller poller;
		if (client instanceof IAttributeSupport) {
			poller = (AsyncCMPPoller) ((IAttributeSupport) client)
					.getAttribute(ATTR_POLLER);
			if (poller == null) {
				poller = new AsyncCMPPoller(client);
				((IAttributeSupport) client).setAttribute(ATTR_POLLER, poller);
			}
		} else {
			poller = new AsyncCMPPoller(client);
		}
		return poller;
	}

	/**
	 * Requests submitted by start that have not yet passed through ended; start and ended change
	 * it only while holding its lock.
	 */
	private final List<PollCallable> queue = new ArrayList<PollCallable>();

	private final ICMPClient client;

	/**
	 * Created on first use by getExecutor, so a poller that only does single-shot polls never
	 * starts threads.
	 */
	private ExecutorService executor;

	protected AsyncCMPPoller(ICMPClient client) {
		super();
		this.client = client;
	}

	protected ICertificationResult basicPoll(PollCallable callable)
			throws CMPException {
		long startTime = System.currentTimeMillis();
		long endTime = -1;
		boolean singleShot = false;
		// Timeout 0 allows one pass through the loop. A positive timeout, e.g. 30000 ms, sets
		// endTime to startTime + 30000. A negative timeout leaves endTime at -1, which the loop
		// condition treats as no deadline.
		if (callable.getTimeout() == 0) {
			singleShot = true;
		} else if (callable.getTimeout() > 0) {
			endTime = startTime + callable.getTimeout();
		}
		// Stops once the certificate is issued or the deadline has passed; the deadline is only
		// checked between full sleep-and-poll rounds, so one round can run past it.
		while (!(callable.getResult() instanceof IIssuedCertificate)
				&& (endTime < 0 || System.currentTimeMillis() < endTime)) {
			if (callable.getResult() instanceof IPendingCertificate) {
				IPendingCertificate pendingCert = (IPendingCertificate) callable
						.getResult();
				try {
					// checkAfter is in seconds, so a value of 5 sleeps 5000 ms before asking
					// again.
					Thread.sleep(1000L * pendingCert.getCheckAfter());
				} catch (InterruptedException e) {
					Log.log(Level.DEBUG, "interrupted...");
					// Only a cancelled future ends the task here; the interrupt flag is restored
					// and ended is skipped, because waitProcessed, which cancels, calls ended
					// itself. Any other interrupt just cuts the sleep short and the poll goes
					// ahead.
					if (callable.getFuture() != null
							&& callable.getFuture().isCancelled()) {
						Thread.currentThread().interrupt();
						return callable.getResult();
					}
				}
				try {
					callable.setResult(getClient().poll(pendingCert,
							callable.getConnection()));
				} catch (CMPException e) {
					// In single-shot mode the exception reaches poll's caller directly and the
					// handler is not notified.
					if (!singleShot) {
						ended(callable);
					}
					throw e;
				}
			} else {
				// no polling necessary
				break;
			}
			if (singleShot) {
				break;
			}
		}
		// Reached on every normal exit, so the handler fires and the request leaves the queue; a
		// CMPException from the client in the background calls ended before it is rethrown.
		ended(callable);
		return callable.getResult();
	}

	protected ExecutorService createExecutor() {
		// Daemon threads, so pending background polls do not keep the JVM alive.
		return Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "CMPPoller executor");
				t.setDaemon(true);
				return t;
			}
		});
	}

	protected void ended(PollCallable callable) {
		// The handler runs before the request leaves the queue, so waitProcessed keeps waiting
		// until the handler has returned.
		callable.getCallbackHandler().requestProcessed(callable.getResult());
		synchronized (queue) {
			queue.remove(callable);
		}
	}

	public ICMPClient getClient() {
		return client;
	}

	/**
	 * Synchronized so concurrent first calls share one executor instead of each creating one.
	 */
	protected synchronized ExecutorService getExecutor() {
		if (executor == null) {
			this.executor = createExecutor();
		}
		return executor;
	}

	public void poll(ICertificationResult result, ICMPConnection connection,
			ICallbackHandler callbackHandler, long timeout) throws CMPException {
		// The public timeout is in seconds and PollCallable works in milliseconds, e.g. 60 becomes
		// 60000.
		PollCallable callable = new PollCallable(result, connection,
				timeout * 1000, callbackHandler);
		// Zero runs basicPoll on the caller's thread, so the handler is called before poll
		// returns. Exceptions that are not CMPException are wrapped.
		if (timeout == 0) {
			try {
				// a single shot - no thread scheduling, so basic exception
				// handling is ok here
				callable.call();
			} catch (CMPException e) {
				throw e;
			} catch (Exception e) {
				throw new CMPException(e);
			}
		} else {
			start(callable);
		}
	}

	protected void start(PollCallable callable) {
		synchronized (queue) {
			// Queued before submission so that waitProcessed already counts a request that has not
			// yet started running.
			queue.add(callable);
		}
		Future<ICertificationResult> future = getExecutor().submit(callable);
		// Set only after submit returns, so basicPoll checks the future for null before testing it
		// for cancellation.
		callable.setFuture(future);
	}

	public void waitProcessed() {
		waitProcessed(-1);
	}

	public void waitProcessed(long timeout) {
		long startTime = System.currentTimeMillis();
		long endTime = -1;
		// Seconds, as in poll; -1 or any lower value waits without limit, e.g. 10 gives endTime =
		// startTime + 10000.
		if (timeout > -1) {
			endTime = startTime + timeout * 1000;
		}
		Log.log(Level.TRACE, "Waiting for poll requests to be processed (queue size="
				+ queue.size() + ")");
		// Checks once per second and ignores interrupts, so the call returns only when the queue
		// is empty or the deadline has passed.
		while (!queue.isEmpty()
				&& (endTime < 0 || System.currentTimeMillis() < endTime)) {
			Log.log(Level.TRACE, "...queue size=" + queue.size() + "...");
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				// ignore
			}
		}
		long endTime2 = System.currentTimeMillis();
		Log.log(Level.TRACE, "Stopped waiting for poll requests to be processed (queue size="
				+ queue.size() + "). Waited for " + (endTime2 - startTime)
				+ " ms");
		// cancel all open requests
		for (PollCallable callable : new ArrayList<PollCallable>(queue)) {
			Future future = callable.getFuture();
			if (future != null) {
				// cancel(true) interrupts a task sleeping in basicPoll, which then returns without
				// calling ended; the loop iterates a copy because ended removes each entry from
				// queue.
				future.cancel(true);
			}
			ended(callable);
		}
	}

}
