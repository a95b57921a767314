/*
 * Base for DAOs that builds new documents and folders registered under their parent and sharing
 * the parent's repository. It also returns the storage object each item was built with.
 */
package de.obvara.cloudsuite.gears.repository.impl;

import de.obvara.cloudsuite.gears.repository.api.IRepositoryDao;

import java.io.IOException;

abstract public class CommonRepositoryDao implements IRepositoryDao {

	protected RepositoryDocument createDocument(RepositoryFolder parent,
			String id, RepositoryItemMetadata metadata, Object impl)
			throws IOException {
		// Uses the parent's repository, so a parent is required here.
		return RepositoryDocument.createNew(parent.getRepository(), parent, id,
				metadata, this, impl);
	}

	protected RepositoryFolder createFolder(RepositoryFolder parent, String id,
			RepositoryItemMetadata metadata, Object impl) throws IOException {
		return RepositoryFolder.createNew(parent.getRepository(), parent, id,
				metadata, this, impl);
	}

	@Override
	public Object getImpl(RepositoryItem repoItem) {
		// Hands back the storage object the DAO passed in when the item was built.
		return repoItem.getImpl();
	}

}
