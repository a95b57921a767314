package de.obvara.tools.concurrent;

/**
 * Receives the outcome of a task ({@link IPromise}): either its result or the
 * reason it failed or was cancelled.
 * 
 * @param <R>
 *            the type of the result
 */
public interface ITaskCallback<R> {

	/**
	 * The task failed or was cancelled.
	 * 
	 * @param failed
	 *            the reason
	 */
	public void failed(TaskFailed failed);

	/**
	 * The task finished.
	 * 
	 * @param result
	 *            the result
	 */
	public void finished(R result);
}
