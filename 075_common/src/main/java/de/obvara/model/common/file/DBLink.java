/*
 * Mapped base class for link nodes. It holds a required reference to the target node, which the
 * subclasses use to pass their operations on.
 */
package de.obvara.model.common.file;

import jakarta.persistence.CascadeType;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class DBLink extends DBNode {
	/**
	 * Required and never null in the database; only merge cascades to the target.
	 */
	@ManyToOne(fetch = FetchType.LAZY, optional = false, cascade = CascadeType.MERGE)
	@JoinColumn(name = "fk_link", nullable = false)
	private DBNode linked;

	public DBLink() {

	}

	public DBNode getLinked() {
		return this.linked;
	}

	@Override
	public boolean isLink() {
		return true;
	}

	public void setLinked(final DBNode linked) {
		this.linked = linked;
	}

}
