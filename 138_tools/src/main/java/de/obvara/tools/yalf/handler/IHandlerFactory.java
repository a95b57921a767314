package de.obvara.tools.yalf.handler;

import java.io.IOException;

/**
 * Creates handlers of one kind.
 */
public interface IHandlerFactory {

	/**
	 * Create a new, started handler.
	 */
	public IHandler createHandler() throws IOException;
}
