package de.obvara.batch.kernel;

import de.obvara.tools.infoset.IElement;

import java.io.File;

/**
 * Creates {@link IBatchAction}s from their element form and writes them back.
 */
public interface IBatchActionFactory {

	/**
	 * The action described by <code>element</code>.
	 */
	public IBatchAction createBatchAction(IElement element) throws BatchException;

	/**
	 * The element describing <code>action</code>.
	 */
	public IElement createElement(IBatchAction action) throws BatchException;

	/**
	 * The directory holding the factory's resources (scripts, templates).
	 */
	public File getBaseDir();

	/**
	 * The name shown when the user picks a factory.
	 */
	public String getLabel();
}
