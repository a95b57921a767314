/*
 * Leaf node of the repository tree. createFromDao builds a document without touching its parent.
 * createNew also appends it to the parent's cached child list. A visit reaches only the document
 * itself, because a document has no children.
 */
package de.obvara.cloudsuite.gears.repository.impl;

import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.api.IRepositoryDao;
import de.obvara.cloudsuite.gears.repository.api.IRepositoryItemVisitor;

import java.io.IOException;

public class RepositoryDocument extends RepositoryItem {

	/**
	 * Leaves the parent's child list alone, so the new document appears there only when that list
	 * is read from the DAO.
	 */
	public static RepositoryDocument createFromDao(IRepository repository,
			RepositoryFolder parent, String id,
			RepositoryItemMetadata metadata, IRepositoryDao repositoryDao,
			Object impl) throws IOException {
		return new RepositoryDocument(repository, parent, id, metadata,
				repositoryDao, impl);
	}

	public static RepositoryDocument createNew(IRepository repository,
			RepositoryFolder parent, String id,
			RepositoryItemMetadata metadata, IRepositoryDao repositoryDao,
			Object impl) throws IOException {
		RepositoryDocument result = new RepositoryDocument(repository, parent,
				id, metadata, repositoryDao, impl);
		// A document without a parent is not registered anywhere.
		if (parent != null) {
			parent.addItem(result);
		}
		return result;
	}

	protected RepositoryDocument(IRepository repository,
			RepositoryFolder parent, String id,
			RepositoryItemMetadata metadata, IRepositoryDao repositoryDao,
			Object impl) throws IOException {
		super(repository, parent, id, metadata, repositoryDao, impl);
	}

	@Override
	public void forEachTree(IRepositoryItemVisitor visitor) throws IOException {
		// No children, so the walk ends here.
		visitor.accept(this);
	}

	@Override
	public boolean isDocument() {
		return true;
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public String toString() {
		return "RepositoryDocument " + getId();
	}
}
