package de.obvara.tools.concurrent;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The shared executor for background work. Tasks run on daemon threads and
 * see the values of the {@link ForwardedThreadLocal}s of the submitting thread.
 */
public class Executor extends AbstractExecutorService {

	/**
	 * The cached pool grows on demand and reuses idle threads; the daemon threads "executor-1",
	 * "executor-2", and so on, let the JVM exit while tasks are still running.
	 */
	private static final Executor ACTIVE = new Executor(
			Executors.newCachedThreadPool(ThreadTools
					.newThreadFactoryDaemon("executor"))); //$NON-NLS-1$

	/**
	 * The shared executor.
	 * 
	 * @return the executor
	 */
	public static ExecutorService get() {
		return ACTIVE;
	}

	private final ExecutorService service;

	protected Executor(ExecutorService service) {
		super();
		this.service = service;
	}

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit)
			throws InterruptedException {
		return service.awaitTermination(timeout, unit);
	}

	@Override
	public void execute(Runnable command) {
		// The thread-local values are captured here, on the submitting thread, not when the task
		// starts.
		service.execute(ForwardedThreadLocal.forward(command));
	}

	@Override
	public boolean isShutdown() {
		return service.isShutdown();
	}

	@Override
	public boolean isTerminated() {
		return service.isTerminated();
	}

	@Override
	public void shutdown() {
		// This is the shared instance, so shutting it down affects every caller of get.
		service.shutdown();
	}

	@Override
	public List<Runnable> shutdownNow() {
		return service.shutdownNow();
	}
}
