package de.obvara.tools.concurrent;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * An {@link java.util.concurrent.ExecutorService} that runs each task at once
 * on the calling thread.
 */
public class SynchronousExecutorService extends AbstractExecutorService {

	private volatile boolean shutdown;

	public SynchronousExecutorService() {
		super();
	}

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit) {
		// Tasks never run in the background, so there is nothing to wait for; returns true at
		// once.
		return true;
	}

	@Override
	public void execute(Runnable command) {
		if (shutdown) {
			throw new java.util.concurrent.RejectedExecutionException(
					"executor is shut down"); //$NON-NLS-1$
		}
		// Runs on the caller's thread, and exceptions from the task reach the caller directly.
		command.run();
	}

	@Override
	public boolean isShutdown() {
		return shutdown;
	}

	@Override
	public boolean isTerminated() {
		return shutdown;
	}

	@Override
	public void shutdown() {
		shutdown = true;
	}

	@Override
	public List<Runnable> shutdownNow() {
		shutdown = true;
		// Nothing is ever queued, so no tasks are returned.
		return Collections.emptyList();
	}
}
