/*
 * Folder node of the database tree, stored in t_dbfolder joined to t_dbnode with discriminator
 * "D". Its children are a lazily loaded list mapped by each child's parent reference. Path lookup
 * and creation split off one segment at a time and recurse into child folders. A path with a
 * leading separator is handed back to DBFileSystem so it is resolved from the root. addNode and
 * removeNode update both sides of the relation, while the basic methods change only this folder's
 * list.
 */
package de.obvara.model.common.file;

import jakarta.persistence.CascadeType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.FetchType;
import jakarta.persistence.OneToMany;
import jakarta.persistence.PrimaryKeyJoinColumn;
import jakarta.persistence.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Entity
@Table(name = "t_dbfolder")
@DiscriminatorValue("D")
@PrimaryKeyJoinColumn(name = "fk_dbnode")
public class DBFolder extends DBNode implements IDBFolder {
	/**
	 * Inverse side of DBNode.parent; all persistence operations cascade from a folder to its
	 * children.
	 */
	@OneToMany(targetEntity = DBNode.class, fetch = FetchType.LAZY, mappedBy = "parent", cascade = CascadeType.ALL)
	private List<IDBNode> nodes;

	public DBFolder() {
		super();
		nodes = new ArrayList<IDBNode>();
	}

	@Override
	public void addNode(final IDBNode node) {
		// A node already present is ignored, so adding twice has no effect on the list or the
		// parent.
		if (nodes.contains(node)) {
			return;
		}
		basicAddNode(node);
		((DBNode) node).basicSetParent(this);
	}

	/**
	 * Changes only this folder's list, not the child's parent; addNode and DBNode.setParent call
	 * it when both sides must change.
	 */
	public void basicAddNode(final IDBNode node) {
		if (!willChange("nodes", null, null)) {
			return;
		}
		nodes.add(node);
	}

	public void basicRemoveNode(final IDBNode node) {
		if (!willChange("nodes", null, null)) {
			return;
		}
		nodes.remove(node);
	}

	@Override
	public IDBFile createFile(final EntityManager em, final String path) throws IOException {
		if (path.startsWith(DBFileSystem.SEPARATOR)) {
			return DBFileSystem.get().createFile(em, path);
		}
		// The limit of 2 splits only at the first separator: "a/b/c.txt" gives ["a", "b/c.txt"],
		// and "c.txt" gives ["c.txt"].
		String[] segments = path.split(DBFileSystem.SEPARATOR, 2);
		IDBNode tempNode = getNode(em, segments[0]);
		if (segments.length == 2) {
			// Missing intermediate folders are created, persisted and linked on the way down.
			if (tempNode == null) {
				tempNode = new DBFolder();
				tempNode.setName(segments[0]);
				em.persist(tempNode);
				addNode(tempNode);
			}
			if (tempNode.isFolder()) {
				return ((IDBFolder) tempNode).createFile(em, segments[1]);
			}
			throw new IOException("node '" + tempNode.getName() + "' not a folder");
		}
		// The last segment is created as a file if absent; an existing file is returned as it is.
		if (tempNode == null) {
			tempNode = new DBFile();
			tempNode.setName(segments[0]);
			em.persist(tempNode);
			addNode(tempNode);
		}
		// An existing folder at the leaf makes file creation fail rather than replace it.
		if (tempNode.isFolder()) {
			throw new IOException("node '" + tempNode.getName() + "' not a file");
		}
		return (IDBFile) tempNode;
	}

	@Override
	public IDBFolder createFolder(final EntityManager em, final String path) throws IOException {
		if (path.startsWith(DBFileSystem.SEPARATOR)) {
			return DBFileSystem.get().createFolder(em, path);
		}
		String[] segments = path.split(DBFileSystem.SEPARATOR, 2);
		IDBNode tempNode = getNode(em, segments[0]);
		if (segments.length == 2) {
			if (tempNode == null) {
				tempNode = new DBFolder();
				tempNode.setName(segments[0]);
				em.persist(tempNode);
				addNode(tempNode);
			}
			if (tempNode.isFolder()) {
				return ((IDBFolder) tempNode).createFolder(em, segments[1]);
			}
			throw new IOException("node '" + tempNode.getName() + "' not a folder");
		}
		// Same walk as createFile, but the last segment becomes a folder, and an existing file at
		// that name is an error.
		if (tempNode == null) {
			tempNode = new DBFolder();
			tempNode.setName(segments[0]);
			em.persist(tempNode);
			addNode(tempNode);
		}
		if (tempNode.isFolder()) {
			return (IDBFolder) tempNode;
		}
		throw new IOException("node '" + tempNode.getName() + "' not a folder");
	}

	@Override
	public IDBNode getNode(final EntityManager em, final String path) {
		if (path.startsWith(DBFileSystem.SEPARATOR)) {
			return DBFileSystem.get().selectByPath(em, path);
		}
		String[] segments = path.split(DBFileSystem.SEPARATOR, 2);
		IDBNode tempNode = null;
		// Linear scan of the loaded children, taking the first child whose name matches the
		// segment.
		for (final IDBNode node : nodes) {
			if (node.getName().equals(segments[0])) {
				tempNode = node;
				break;
			}
		}
		if (tempNode == null) {
			return null;
		}
		// A remaining path below a non-folder yields null instead of an error.
		if (segments.length == 2) {
			if (tempNode.isFolder()) {
				return ((IDBFolder) tempNode).getNode(em, segments[1]);
			}
			return null;
		}
		return tempNode;

	}

	@Override
	public List<IDBNode> getNodes() {
		return nodes;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public void removeNode(final IDBNode node) {
		if (!nodes.contains(node)) {
			return;
		}
		basicRemoveNode(node);
		((DBNode) node).basicSetParent(null);
	}

}
