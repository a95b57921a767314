package de.obvara.tools.concurrent;

/**
 * A task failed with an exception (the cause).
 */
public class TaskExecutionException extends TaskFailed {

	private static final long serialVersionUID = 1L;

	public TaskExecutionException(Throwable cause) {
		// Always a failure, never a cancellation.
		super(cause, false);
	}
}
