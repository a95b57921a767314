package de.obvara.tools.concurrent;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * An {@link ExecutorService} that runs its tasks on another executor, wrapped
 * in the hooks of an {@link IExecutionDecorator}.
 */
public class ExecutionDecoratorExecutor extends AbstractExecutorService {

	private final IExecutionDecorator decorator;

	private final ExecutorService executor;

	public ExecutionDecoratorExecutor(ExecutorService executor,
			IExecutionDecorator decorator) {
		super();
		this.executor = executor;
		this.decorator = decorator;
	}

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit)
			throws InterruptedException {
		// The lifecycle calls pass straight through to the wrapped executor.
		return executor.awaitTermination(timeout, unit);
	}

	@Override
	public void execute(Runnable command) {
		// The hooks run on the worker thread of the wrapped executor, around each task.
		executor.execute(() -> {
			decorator.executeBefore();
			// executeAfter runs even when the task throws; if executeBefore throws, neither the
			// task nor executeAfter runs.
			try {
				command.run();
			} finally {
				decorator.executeAfter();
			}
		});
	}

	@Override
	public boolean isShutdown() {
		return executor.isShutdown();
	}

	@Override
	public boolean isTerminated() {
		return executor.isTerminated();
	}

	@Override
	public void shutdown() {
		executor.shutdown();
	}

	@Override
	public List<Runnable> shutdownNow() {
		return executor.shutdownNow();
	}
}
