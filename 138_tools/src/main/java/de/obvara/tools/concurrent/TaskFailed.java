package de.obvara.tools.concurrent;

import java.util.concurrent.CancellationException;

/**
 * The reason a task did not finish: an exception or a cancellation.
 */
public class TaskFailed extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The reason for a cancelled task.
	 * 
	 * @return the reason
	 */
	public static TaskFailed createCancellation() {
		// The same form a cancelled AbstractPromise hands to its callbacks.
		return new TaskFailed(new CancellationException(), true);
	}

	private final boolean cancellation;

	public TaskFailed(Throwable cause, boolean cancellation) {
		// The message is taken from the cause, so getMessage equals the cause's message; a null
		// cause gives a null message.
		super(cause == null ? null : cause.getMessage(), cause);
		this.cancellation = cancellation;
	}

	/**
	 * <code>true</code> if the task was cancelled rather than failed.
	 * 
	 * @return whether this is a cancellation
	 */
	public boolean isCancellation() {
		return cancellation;
	}
}
