package de.obvara.tools.concurrent;

/**
 * An {@link ITaskCallback} with separate hooks for the outcomes; every outcome
 * ends with {@link #onFinally()}.
 * 
 * @param <R>
 *            the type of the result
 */
public class TaskCallbackAdapter<R> implements ITaskCallback<R> {

	public TaskCallbackAdapter() {
		super();
	}

	@Override
	public void failed(TaskFailed failed) {
		// onFinally runs even when the outcome hook throws; that exception still propagates.
		try {
			onFailed(failed);
		} finally {
			onFinally();
		}
	}

	@Override
	public void finished(R result) {
		try {
			onFinished(result);
		} finally {
			onFinally();
		}
	}

	/**
	 * The task failed or was cancelled; calls the specific hook.
	 */
	protected void onFailed(TaskFailed failed) {
		// Cancellations and exceptions go to separate hooks; overriding this method bypasses both.
		if (failed.isCancellation()) {
			onFailedCancellation(failed);
		} else {
			onFailedException(failed);
		}
	}

	protected void onFailedCancellation(TaskFailed cancellation) {
	}

	protected void onFailedException(TaskFailed failed) {
	}

	/**
	 * Called last for every outcome.
	 */
	protected void onFinally() {
	}

	protected void onFinished(R result) {
	}
}
