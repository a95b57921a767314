package de.obvara.tools.concurrent;

import java.util.concurrent.RunnableFuture;

/**
 * A task that computes its result when run, as a {@link RunnableFuture} with
 * callbacks.
 * <p>
 * An asynchronous task ({@link #isAsynch()}) only starts the work in
 * {@link #compute()} and sets its result later with {@link #setResult}.
 * 
 * @param <R>
 *            the type of the result
 */
public abstract class AbstractFutureTask<R> extends AbstractPromise<R>
		implements RunnableFuture<R> {

	protected AbstractFutureTask() {
		super();
	}

	protected AbstractFutureTask(String label) {
		super(label);
	}

	/**
	 * Compute the result. For an asynchronous task the value returned is
	 * ignored.
	 */
	protected abstract R compute() throws Exception;

	/**
	 * <code>true</code> if the result is set later with {@link #setResult}
	 * instead of being returned by {@link #compute()}.
	 */
	public boolean isAsynch() {
		return false;
	}

	@Override
	public void run() {
		// A task that is already done, by an earlier run or by cancel, is not computed again.
		if (isDone()) {
			return;
		}
		try {
			R result = compute();
			// An asynchronous compute returns before the work ends; the result comes later through
			// setResult.
			if (!isAsynch()) {
				setResult(result);
			}
		} catch (Exception e) {
			// If the task is already done, this call has no effect, since a promise completes only
			// once.
			setException(e);
		}
	}

	protected void setException(Throwable exception) {
		fail(exception);
	}

	protected void setResult(R result) {
		finish(result);
	}
}
