/*
 * File node that points at another node through the linked reference, with discriminator "l" in
 * t_dblink. Content and length reads and writes are passed to the linked node, cast to IDBFile.
 */
package de.obvara.model.common.file;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

@Entity
@Table(name = "t_dblink")
@DiscriminatorValue("l")
public class DBFileLink extends DBLink implements IDBFile {
	public DBFileLink() {
		super();
	}

	/**
	 * Reads the target's bytes, so the link holds no content of its own.
	 */
	@Override
	public byte[] getContent() {
		return ((IDBFile) getLinked()).getContent();
	}

	@Override
	public int getLength() {
		return ((IDBFile) getLinked()).getLength();
	}

	@Override
	public boolean isFile() {
		return true;
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public void setContent(final byte[] content) {
		((IDBFile) getLinked()).setContent(content);
	}

}
