/*
 * Storage operations a repository relies on. They create documents and folders, delete items, list
 * a folder's items, resolve the root folder and an item's locator, write item metadata and
 * properties, encrypt an item with two cipher parameters, and expose the backend object behind an
 * item. Most methods declare IOException; getImpl is the exception.
 */
package de.obvara.cloudsuite.gears.repository.api;

import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryFolder;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItemMetadata;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItemProperties;
import de.obvara.cloudsuite.gears.repository.standard.StandardRepository;
import de.obvara.tools.crypto.api.ICipherParameter;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

public interface IRepositoryDao {

	public void clear(StandardRepository standardRepository) throws IOException;

	public RepositoryDocument createDocument(RepositoryFolder folder, String sessionId) throws IOException;

	public RepositoryFolder createFolder(RepositoryFolder parent, String attribute) throws IOException;

	public void delete(RepositoryItem candidate) throws IOException;

	/**
	 * Declares GeneralSecurityException besides IOException, so callers can handle cipher failures
	 * apart from storage failures.
	 */
	public void encrypt(RepositoryItem item, ICipherParameter cipherParameter, ICipherParameter keyParameter)
			throws GeneralSecurityException, IOException;

	public Object getImpl(RepositoryItem repoItem);

	public List<RepositoryItem> getItems(RepositoryFolder folder) throws IOException;

	public ILocator getLocator(RepositoryItem repositoryItem) throws IOException;

	public RepositoryFolder getRootFolder(IRepository repository) throws IOException;

	public void writeItemMetadata(RepositoryItemMetadata metadata) throws IOException;

	public void writeItemProperties(RepositoryItemProperties properties) throws IOException;

}
