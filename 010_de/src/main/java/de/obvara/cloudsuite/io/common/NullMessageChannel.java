/*
 * Channel that holds nothing: poll finds no message, posts are dropped, and each call returns
 * null.
 */
package de.obvara.cloudsuite.io.common;

import de.obvara.tools.functor.IArgs;

public class NullMessageChannel implements IMessageChannel {

	@Override
	public AbstractMessage poll() {
		return null;
	}

	@Override
	public AbstractMessage postClose() {
		return null;
	}

	@Override
	public AbstractMessage postEvent(String name, IArgs args) {
		return null;
	}

}
