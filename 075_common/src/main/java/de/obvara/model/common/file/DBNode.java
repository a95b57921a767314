/*
 * Abstract root entity of the database file tree. Its table t_dbnode uses joined inheritance and a
 * one-character type column. Each node keeps an optional parent folder and a name, and builds its
 * path by walking up the parent chain. The type flags default to false for subclasses to override.
 */
package de.obvara.model.common.file;

import de.obvara.jpa.common.TrackedPersistentObject;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

@Entity
@Table(name = "t_dbnode")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "c_type", discriminatorType = DiscriminatorType.CHAR)
public abstract class DBNode extends TrackedPersistentObject implements IDBNode {

	@ManyToOne(fetch = FetchType.LAZY, optional = true, cascade = CascadeType.MERGE)
	@JoinColumn(name = "fk_parent", nullable = true)
	private DBFolder parent;

	@Column(name = "c_name")
	private String name;

	public DBNode() {
		super();
	}

	/**
	 * Sets only this node's side of the relation, gated by willChange; setParent also updates the
	 * folder lists.
	 */
	public void basicSetParent(final DBFolder value) {
		if (!willChange("parent", null, null)) {
			return;
		}
		this.parent = value;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public IDBFolder getParent() {
		return this.parent;
	}

	@Override
	public String getPath() {
		StringBuilder sb = new StringBuilder();
		getPath(sb);
		return sb.toString();
	}

	/**
	 * Recurses to the top first, so parents come first in the path. The root's name is included,
	 * giving "/de.obvara.filesystem.root/a/b" for file b in folder a.
	 */
	protected void getPath(final StringBuilder sb) {
		if (getParent() != null) {
			((DBFolder) getParent()).getPath(sb);
		}
		sb.append(DBFileSystem.SEPARATOR);
		sb.append(getName());
	}

	@Override
	public boolean isFile() {
		return false;
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public boolean isLink() {
		return false;
	}

	@Override
	public void setName(final String name) {
		if (!willChange("name", null, null)) {
			return;
		}
		this.name = name;
	}

	/**
	 * Moves the node between folders while keeping both sides consistent: it removes the node from
	 * the old folder's list, sets the reference, then adds the node to the new folder's list.
	 */
	public void setParent(final DBFolder value) {
		if (this.parent == value) {
			return;
		}
		if (this.parent != null) {
			this.parent.basicRemoveNode(this);
		}
		basicSetParent(value);
		if (this.parent != null) {
			this.parent.basicAddNode(this);
		}
	}

}
