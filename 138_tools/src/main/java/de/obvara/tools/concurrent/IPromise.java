package de.obvara.tools.concurrent;

import java.util.concurrent.Future;

/**
 * A {@link Future} that is completed from outside with {@link #finish} or
 * {@link #fail}, and that tells registered {@link ITaskCallback}s about its
 * outcome.
 * 
 * @param <R>
 *            the type of the result
 */
public interface IPromise<R> extends Future<R> {

	/**
	 * Register <code>callback</code>; if the promise is done already it is
	 * called at once.
	 */
	public void addTaskCallback(ITaskCallback<R> callback);

	/**
	 * Complete the promise with a failure. Ignored when already done.
	 */
	public void fail(Throwable exception);

	/**
	 * Complete the promise with a result. Ignored when already done.
	 */
	public void finish(R result);

	/**
	 * Unregister callback so it is not told of the outcome; a callback already told is not
	 * affected.
	 */
	public void removeTaskCallback(ITaskCallback<R> callback);
}
