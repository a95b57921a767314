package de.obvara.model.common.file;

/**
 * A node (file, folder or link) in the stored file tree.
 */
public interface IDBNode {

	String getName();

	IDBFolder getParent();

	/**
	 * The absolute path from the root, separated by {@link DBFileSystem#SEPARATOR}.
	 */
	String getPath();

	boolean isFile();

	boolean isFolder();

	boolean isLink();

	void setName(String name);

}
