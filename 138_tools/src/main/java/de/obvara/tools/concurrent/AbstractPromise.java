package de.obvara.tools.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The common implementation of {@link IPromise}: a result that is set once,
 * waited for with {@link #get()} and announced to the callbacks.
 * 
 * @param <R>
 *            the type of the result
 */
public abstract class AbstractPromise<R> implements IPromise<R> {

	/**
	 * Shared by all promises, so each id is unique within the running JVM, counting from "1".
	 */
	private static final AtomicLong COUNTER = new AtomicLong();

	/**
	 * A promise leaves STATE_OPEN exactly once, into one of the other states; complete refuses any
	 * later change.
	 */
	private static final int STATE_CANCELLED = 3;

	private static final int STATE_FAILED = 2;

	private static final int STATE_FINISHED = 1;

	private static final int STATE_OPEN = 0;

	private final List<ITaskCallback<R>> callbacks = new ArrayList<>();

	private boolean created;

	private Throwable exception;

	private final String id;

	private final String label;

	private final Object lock = new Object();

	private R result;

	private int state = STATE_OPEN;

	protected AbstractPromise() {
		this(null);
	}

	protected AbstractPromise(String label) {
		super();
		this.id = String.valueOf(COUNTER.incrementAndGet());
		this.label = label;
	}

	@Override
	public void addTaskCallback(ITaskCallback<R> callback) {
		synchronized (lock) {
			// A callback is queued only while the promise is open; otherwise it is called at once,
			// on this thread and outside the lock.
			if (state == STATE_OPEN) {
				callbacks.add(callback);
				return;
			}
		}
		notify(callback);
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is ignored: cancel never interrupts a running computation, and it returns false
		// when the promise is already done.
		return complete(STATE_CANCELLED, null, new CancellationException());
	}

	/**
	 * Mark the construction of this promise as complete: subclasses call it
	 * at the end of their constructor. The first call runs
	 * {@link #onCreated()}, later calls do nothing.
	 */
	protected void created() {
		synchronized (lock) {
			if (created) {
				return;
			}
			created = true;
		}
		// The hook runs outside the lock, so it may call other methods of this promise.
		onCreated();
	}

	/**
	 * Complete this promise and tell the callbacks.
	 * 
	 * @return <code>false</code> if the promise was done already
	 */
	protected boolean complete(int newState, R newResult, Throwable newException) {
		List<ITaskCallback<R>> current;
		synchronized (lock) {
			if (state != STATE_OPEN) {
				return false;
			}
			state = newState;
			result = newResult;
			exception = newException;
			// The callbacks are copied and cleared under the lock and called afterwards, so a
			// callback may add callbacks or call get without deadlock.
			current = new ArrayList<>(callbacks);
			callbacks.clear();
			// Wakes every thread blocked in get.
			lock.notifyAll();
		}
		// Runs once, only on the call that changed the state, and always before any callback.
		onCompleted();
		for (ITaskCallback<R> callback : current) {
			notify(callback);
		}
		return true;
	}

	@Override
	public void fail(Throwable pException) {
		complete(STATE_FAILED, null, pException);
	}

	@Override
	public void finish(R pResult) {
		complete(STATE_FINISHED, pResult, null);
	}

	@Override
	public R get() throws InterruptedException, ExecutionException {
		synchronized (lock) {
			// The loop also covers spurious wakeups.
			while (state == STATE_OPEN) {
				lock.wait();
			}
			return report();
		}
	}

	@Override
	public R get(long timeout, TimeUnit unit) throws InterruptedException,
			ExecutionException, TimeoutException {
		// The deadline is fixed before taking the lock, so waiting for the lock counts against the
		// timeout; a timeout of 0 throws at once while the promise is open.
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		synchronized (lock) {
			while (state == STATE_OPEN) {
				long remaining = deadline - System.nanoTime();
				if (remaining <= 0) {
					throw new TimeoutException();
				}
				// The remaining time is recomputed after each wakeup, so spurious wakeups never
				// stretch the total wait.
				TimeUnit.NANOSECONDS.timedWait(lock, remaining);
			}
			return report();
		}
	}

	/**
	 * The exception of a failed promise.
	 * 
	 * @return the exception or <code>null</code>
	 */
	protected Throwable getException() {
		synchronized (lock) {
			return exception;
		}
	}

	/**
	 * The result of a finished promise.
	 * 
	 * @return the result or <code>null</code>
	 */
	protected R getPromiseResult() {
		synchronized (lock) {
			return result;
		}
	}

	/**
	 * A unique id of this promise.
	 * 
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	public String getLabel() {
		// Without a label the name is built from the class and id, e.g. "Promise-7".
		return label == null ? getClass().getSimpleName() + "-" + id : label; //$NON-NLS-1$
	}

	@Override
	public boolean isCancelled() {
		synchronized (lock) {
			return state == STATE_CANCELLED;
		}
	}

	/**
	 * <code>true</code> if {@link #created()} was called.
	 * 
	 * @return whether the construction is complete
	 */
	public boolean isCreated() {
		synchronized (lock) {
			return created;
		}
	}

	@Override
	public boolean isDone() {
		synchronized (lock) {
			return state != STATE_OPEN;
		}
	}

	/**
	 * <code>true</code> if the promise failed (but was not cancelled).
	 * 
	 * @return whether the promise failed
	 */
	public boolean isFailed() {
		synchronized (lock) {
			return state == STATE_FAILED;
		}
	}

	/**
	 * The state is read under the lock, but the callback is called outside it.
	 */
	private void notify(ITaskCallback<R> callback) {
		int currentState;
		R currentResult;
		Throwable currentException;
		synchronized (lock) {
			currentState = state;
			currentResult = result;
			currentException = exception;
		}
		if (currentState == STATE_FINISHED) {
			callback.finished(currentResult);
		} else if (currentState == STATE_CANCELLED) {
			// Callbacks see a cancellation as a TaskFailed with isCancellation true.
			callback.failed(new TaskFailed(currentException, true));
		} else if (currentException instanceof TaskFailed) {
			// A TaskFailed given to fail is passed on as it is; any other exception is wrapped as
			// a failure that is not a cancellation.
			callback.failed((TaskFailed) currentException);
		} else {
			callback.failed(new TaskExecutionException(currentException));
		}
	}

	/**
	 * Hook called by the first {@link #created()}, when the subclass is fully
	 * constructed.
	 */
	protected void onCreated() {
	}

	/**
	 * Hook called once when the promise is done (finished, failed or
	 * cancelled), before the callbacks are told.
	 */
	protected void onCompleted() {
	}

	@Override
	public void removeTaskCallback(ITaskCallback<R> callback) {
		synchronized (lock) {
			// Removing an unknown callback, or one already notified, does nothing.
			callbacks.remove(callback);
		}
	}

	/**
	 * Callers hold the lock and have seen a state other than STATE_OPEN.
	 */
	private R report() throws ExecutionException {
		if (state == STATE_CANCELLED) {
			throw new CancellationException();
		}
		if (state == STATE_FAILED) {
			Throwable cause = exception;
			// A TaskFailed is unwrapped so get reports the original exception; one without a cause
			// is reported itself.
			if (cause instanceof TaskFailed && cause.getCause() != null) {
				cause = cause.getCause();
			}
			throw new ExecutionException(cause);
		}
		return result;
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
