/*
 * Contract of a repository: a root folder, a URI, lookup of items by path, a clear operation, and
 * access to the IRepositoryDao that does its storage work.
 */
package de.obvara.cloudsuite.gears.repository.api;

import de.obvara.cloudsuite.gears.repository.impl.RepositoryFolder;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;

import java.io.IOException;
import java.net.URI;

public interface IRepository {

	public void clear() throws IOException;

	public IRepositoryDao getRepositoryDao();

	public RepositoryFolder getRootFolder();

	public URI getURI();

	public RepositoryItem lookupItem(String path) throws IOException;

}
