/*
 * Folder node that points at another node, with discriminator "L" in the same t_dblink table used
 * by the file link. Every folder operation casts the linked node to IDBFolder and passes the call
 * to it, so children, lookups and creation all happen in the target folder.
 */
package de.obvara.model.common.file;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.Table;

import java.io.IOException;
import java.util.List;

@Entity
@Table(name = "t_dblink")
@DiscriminatorValue("L")
public class DBFolderLink extends DBLink implements IDBFolder {
	public DBFolderLink() {
		super();
	}

	@Override
	public void addNode(final IDBNode node) {
		((IDBFolder) getLinked()).addNode(node);
	}

	@Override
	public IDBFile createFile(final EntityManager em, final String path) throws IOException {
		return ((IDBFolder) getLinked()).createFile(em, path);
	}

	@Override
	public IDBFolder createFolder(final EntityManager em, final String path) throws IOException {
		return ((IDBFolder) getLinked()).createFolder(em, path);
	}

	@Override
	public IDBNode getNode(final EntityManager em, final String name) {
		return ((IDBFolder) getLinked()).getNode(em, name);
	}

	@Override
	public List<IDBNode> getNodes() {
		return ((IDBFolder) getLinked()).getNodes();
	}

	/**
	 * Fixed answers mark the link as a folder regardless of the target's own flags.
	 */
	@Override
	public boolean isFile() {
		return false;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public void removeNode(final IDBNode node) {
		((IDBFolder) getLinked()).removeNode(node);
	}

}
