package de.obvara.tools.yalf.handler;

/**
 * A destination of log records that can be added to loggers.
 */
public interface IHandler {

	/**
	 * Stop the handler and release its resources.
	 */
	public void close();
}
