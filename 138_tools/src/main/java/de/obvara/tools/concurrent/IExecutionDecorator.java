package de.obvara.tools.concurrent;

/**
 * Code run before and after each task of an {@link ExecutionDecoratorExecutor},
 * for example to set up a thread context.
 */
public interface IExecutionDecorator {

	/**
	 * Called after a task ran, also when it failed.
	 */
	public void executeAfter();

	/**
	 * Called before a task runs.
	 */
	public void executeBefore();
}
