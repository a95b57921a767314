/*
 * Contract for taking the next message and posting close or named events.
 */
package de.obvara.cloudsuite.io.common;

import de.obvara.tools.functor.IArgs;

public interface IMessageChannel {

	public AbstractMessage poll();

	public AbstractMessage postClose();

	public AbstractMessage postEvent(String name, IArgs args);

}
