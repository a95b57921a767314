package de.obvara.model.common.file;

/**
 * A file in the stored file tree, holding its content as bytes.
 */
public interface IDBFile extends IDBNode {

	byte[] getContent();

	int getLength();

	void setContent(byte[] content);

}
