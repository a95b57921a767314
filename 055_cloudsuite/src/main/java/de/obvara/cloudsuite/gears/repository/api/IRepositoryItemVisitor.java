package de.obvara.cloudsuite.gears.repository.api;

import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;

import java.io.IOException;

/**
 * A visitor for repository item tree elements. This is implemented by
 * application code when a certain behavior is to be implemented for all elements
 * in the tree.
 */
public interface IRepositoryItemVisitor {

	/**
	 * Process an item. This method should not access the item tree directly (as
	 * elements currently visited do not need to be locked for read) but handle a
	 * given item completely and be done.
	 * <p>
	 * The visitor is responsible for descending into the tree any further and
	 * visiting sub elements as needed.
	 * <p>
	 * 
	 * @param repositoryItem
	 *            The item to be handled.
	 * 
	 * @throws IOException
	 */
	public void accept(RepositoryItem repositoryItem) throws IOException;

}
