package de.obvara.tools.locator.trusted;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * An {@link ILocator} that checks that its content did not change between a
 * checkpoint and later use.
 */
public interface ITrustedLocator extends ILocator {

	/**
	 * Remember the current state of the content; later access fails if the
	 * content differs from this state.
	 * 
	 * @throws IOException
	 */
	public void checkpoint() throws IOException;
}
