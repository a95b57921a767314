/*
 * Defines a folder node that holds child nodes, looks one up by name, and creates named files and
 * subfolders through a given EntityManager.
 */
package de.obvara.model.common.file;

import jakarta.persistence.EntityManager;

import java.io.IOException;
import java.util.List;

public interface IDBFolder extends IDBNode {

	void addNode(IDBNode node);

	IDBFile createFile(EntityManager em, String name) throws IOException;

	IDBFolder createFolder(EntityManager em, String name) throws IOException;

	IDBNode getNode(EntityManager em, String name);

	public List<IDBNode> getNodes();

	void removeNode(IDBNode node);

}
