/*
 * Single entry point to the database file tree, held in one shared instance. The tree hangs below
 * exactly one root folder, which has no parent and a fixed reserved name. Root lookup goes through
 * a JPQL query, and initialize creates the root when that lookup fails. Create and select calls
 * strip a leading separator and pass the relative remainder to the root folder, which walks the
 * tree.
 */
package de.obvara.model.common.file;

import de.obvara.tools.component.SingletonClass;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.io.IOException;
import java.util.List;

/**
 * A FileSystem implementation based on database entities.
 * <p>
 * The filesystem is stored in terms of a tree like structure of {@link DBNode}. The tree is
 * singular and starts at a root node
 * 
 */
@SingletonClass
public class DBFileSystem {
	/**
	 * Shared instance returned by get.
	 */
	private final static DBFileSystem ACTIVE = new DBFileSystem();

	/**
	 * Reserved name that tells the root folder apart from other parentless folders.
	 */
	private final static String ROOTNAME = "de.obvara.filesystem.root";

	public final static String SEPARATOR = "/";

	public static DBFileSystem get() {
		return DBFileSystem.ACTIVE;
	}

	public IDBFile createFile(final EntityManager em, final String path) throws IOException {
		// Only absolute paths are accepted. The leading separator is cut off before the root
		// resolves the rest, so "/a/b.txt" becomes "a/b.txt".
		if (!path.startsWith(SEPARATOR)) {
			throw new IOException("path must be absolute");
		}
		IDBFolder folder = selectRoot(em);
		return ((DBFolder) folder).createFile(em, path.substring(1));
	}

	public IDBFolder createFolder(final EntityManager em, final String path) throws IOException {
		if (!path.startsWith(SEPARATOR)) {
			throw new IOException("path must be absolute");
		}
		IDBFolder folder = selectRoot(em);
		return ((DBFolder) folder).createFolder(em, path.substring(1));
	}

	protected DBFolder createRoot(final EntityManager em) {
		DBFolder root = new DBFolder();
		root.setName(ROOTNAME);
		em.persist(root);
		return root;
	}

	public void initialize(final EntityManager em) {
		// selectRoot throws IllegalStateException when no root exists, and that branch creates and
		// persists one.
		try {
			selectRoot(em);
		} catch (Exception e) {
			createRoot(em);
		}
	}

	public IDBNode selectByPath(final EntityManager em, final String path) {
		// A path is taken relative to the root with or without a leading separator, so "/a" and
		// "a" find the same node.
		if (path.startsWith(SEPARATOR)) {
			return selectRoot(em).getNode(em, path.substring(1));
		} 
			return selectRoot(em).getNode(em, path);
	}

	public IDBFolder selectRoot(final EntityManager em) {
		final Query query = em
				.createQuery("SELECT x FROM DBFolder x WHERE x.parent IS NULL AND x.name = :name");
		query.setParameter("name", ROOTNAME);
		@SuppressWarnings("unchecked")
		final List<DBNode> objects = query.getResultList();
		// When several roots match, the first result is used.
		if (objects.size() == 0) {
			throw new IllegalStateException("filesystem root not found");
		}
		return (DBFolder) objects.get(0);
	}
}
