/*
 * Folder node whose children are read from the DAO on first access and then cached. The root
 * folder, which has no parent, never caches: each getItems call rereads from the DAO, and addItem
 * and remove do not change it. Looking up a child by segment matches ids, while creating children
 * is delegated to the DAO.
 */
package de.obvara.cloudsuite.gears.repository.impl;

import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.api.IRepositoryDao;
import de.obvara.cloudsuite.gears.repository.api.IRepositoryItemVisitor;
import de.obvara.tools.string.StringTools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

public class RepositoryFolder extends RepositoryItem {

	/**
	 * Builds the folder without adding it to the parent's cached child list.
	 */
	public static RepositoryFolder createFromDao(IRepository repository,
			RepositoryFolder parent, String id,
			RepositoryItemMetadata metadata, IRepositoryDao repositoryDao,
			Object impl) throws IOException {
		return new RepositoryFolder(repository, parent, id, metadata,
				repositoryDao, impl);
	}

	/**
	 * Also appends the folder to the parent's cached child list, loading that list from the DAO
	 * first if it is not cached yet.
	 */
	public static RepositoryFolder createNew(IRepository repository,
			RepositoryFolder parent, String id,
			RepositoryItemMetadata metadata, IRepositoryDao repositoryDao,
			Object impl) throws IOException {
		RepositoryFolder result = new RepositoryFolder(repository, parent, id,
				metadata, repositoryDao, impl);
		if (parent != null) {
			parent.addItem(result);
		}
		return result;
	}

	/**
	 * Cached children; null until the first getItems, and always null for the root.
	 */
	private List<RepositoryItem> items;

	protected RepositoryFolder(IRepository repository,
			RepositoryFolder parent, String id,
			RepositoryItemMetadata metadata, IRepositoryDao repositoryDao,
			Object impl) throws IOException {
		super(repository, parent, id, metadata, repositoryDao, impl);
	}

	protected void addItem(RepositoryItem item) throws IOException {
		// The root's list is reread each time, so adding to it would be lost.
		if (isRoot()) {
			return;
		}
		getItems().add(item);
	}

	public RepositoryDocument createDocument(String name) throws IOException {
		return getRepositoryDao().createDocument(this, name);
	}

	public RepositoryFolder createFolder(String name) throws IOException {
		return getRepositoryDao().createFolder(this, name);
	}

	@Override
	public void forEachTree(IRepositoryItemVisitor visitor) throws IOException {
		visitor.accept(this);
		// Depth-first pre-order: the folder is visited before its children.
		for (RepositoryItem item : getItems()) {
			item.forEachTree(visitor);
		}
	}

	public List<RepositoryDocument> getDocuments() throws IOException {
		return getItems().stream().filter(i -> i.isDocument())
				.map(i -> (RepositoryDocument) i).collect(Collectors.toList());
	}

	public List<RepositoryFolder> getFolders() throws IOException {
		return getItems().stream().filter(i -> i.isFolder())
				.map(i -> (RepositoryFolder) i).collect(Collectors.toList());
	}

	/**
	 * Matches the item id, not the display name. An empty segment throws IOException, and no match
	 * throws FileNotFoundException.
	 */
	public RepositoryItem getItem(String segment) throws IOException {
		if (StringTools.isEmpty(segment)) {
			throw new IOException("invalid segment, may not be empty");
		}
		for (RepositoryItem item : getItems()) {
			if (item.getId().equals(segment)) {
				return item;
			}
		}
		throw new FileNotFoundException("item '" + segment + "' not found");
	}

	public List<RepositoryItem> getItems() throws IOException {
		if (items == null) {
			List<RepositoryItem> tmpItems = getRepositoryDao().getItems(this);
			// For the root, a fresh list is returned on every call and never stored.
			if (isRoot()) {
				return tmpItems;
			} else {
				items = tmpItems;
			}
		}
		return items;
	}

	@Override
	public boolean isDocument() {
		return false;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	public boolean isRoot() {
		return getParent() == null;
	}

	protected void remove(RepositoryItem repositoryItem) {
		// When nothing is cached there is nothing to update; the next getItems reads the current
		// state from the DAO.
		if (items == null) {
			return;
		}
		items.remove(repositoryItem);
	}

	@Override
	public String toString() {
		return "RepositoryFolder " + getId();
	}
}
