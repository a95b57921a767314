package de.obvara.tools.yalf.handler;

/**
 * A handler that keeps the last log records in memory.
 */
public interface IMemoryHandler extends IHandler {

	/**
	 * The records kept, formatted as text, oldest first.
	 */
	public String getString();
}
