/*
 * Base of the repository tree nodes. Each item holds its repository, parent folder, id, metadata,
 * properties, DAO and a storage object the DAO uses. The constructor links the metadata and a
 * fresh, empty properties object back to the item, so their persisting setters can reach the DAO.
 * Paths are built from ids along the parent chain and drive equality, hashing and the URI.
 */
package de.obvara.cloudsuite.gears.repository.impl;

import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.api.IRepositoryDao;
import de.obvara.cloudsuite.gears.repository.api.IRepositoryItemVisitor;
import de.obvara.tools.crypto.api.ICipherParameter;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;

import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;

public abstract class RepositoryItem implements ILocatorSupport {

	public static final String EXT_META = ".meta";

	public static final String EXT_STREAM = ".stream";

	private final IRepositoryDao repositoryDao;

	private final RepositoryFolder parent;

	private final IRepository repository;

	private final String id;

	private final RepositoryItemMetadata metadata;

	private final RepositoryItemProperties properties;

	/**
	 * Storage object the DAO supplied; CommonRepositoryDao.getImpl returns it.
	 */
	private final Object impl;

	protected RepositoryItem(IRepository repository, RepositoryFolder parent,
			String id, RepositoryItemMetadata metadata,
			IRepositoryDao repositoryDao, Object impl) throws IOException {
		super();
		this.repository = repository;
		this.parent = parent;
		this.id = id;
		this.metadata = metadata;
		// Must be set before any persisting metadata setter runs, because changed() reaches the
		// DAO through this back-reference.
		this.metadata.setItem(this);
		this.properties = new RepositoryItemProperties();
		this.properties.setItem(this);
		this.repositoryDao = repositoryDao;
		this.impl = impl;
	}

	public void delete() throws IOException {
		// Storage is deleted first, so if the DAO throws, the item stays in its parent's cached
		// list.
		getRepositoryDao().delete(this);
		if (getParent() != null) {
			getParent().remove(this);
		}
	}

	public void encrypt(ICipherParameter oldKey, ICipherParameter newKey)
			throws GeneralSecurityException, IOException {
		getRepositoryDao().encrypt(this, oldKey, newKey);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RepositoryItem) {
			// Items are equal when their paths are equal, whatever their type or repository; an
			// object that is not a RepositoryItem falls back to identity and is never equal.
			return getPath().equals(((RepositoryItem) obj).getPath());
		}
		return super.equals(obj);
	}

	abstract public void forEachTree(IRepositoryItemVisitor visitor)
			throws IOException;

	public String getId() {
		return id;
	}

	protected Object getImpl() {
		return impl;
	}

	@Override
	public ILocator getLocator() {
		try {
			// The IOException is wrapped in an unchecked TunnelingException, because getLocator
			// declares no checked exceptions.
			return getRepositoryDao().getLocator(this);
		} catch (IOException e) {
			throw new TunnelingException(e);
		}
	}

	public RepositoryItemMetadata getMetadata() {
		return metadata;
	}

	public RepositoryFolder getParent() {
		return parent;
	}

	public String getPath() {
		// The root's id is left out: a child "a" of the root has path "a", and its child "b" has
		// path "a/b".
		if (getParent() == null || getParent().isRoot()) {
			return getId();
		}
		return getParent().getPath() + "/" + getId();
	}

	public RepositoryItemProperties getProperties() {
		return properties;
	}

	public IRepository getRepository() {
		return repository;
	}

	public IRepositoryDao getRepositoryDao() {
		return repositoryDao;
	}

	public URI getURI() {
		// Resolves the id path against the repository URI.
		return getRepository().getURI().resolve(getPath());
	}

	@Override
	public int hashCode() {
		return getPath().hashCode();
	}

	abstract public boolean isDocument();

	abstract public boolean isFolder();

}
