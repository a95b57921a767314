package de.obvara.jpa.common;

import jakarta.persistence.Column;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.Version;

import java.io.ObjectStreamException;
import java.sql.Timestamp;
import java.util.Date;

@MappedSuperclass
public class TrackedPersistentObject extends IdObject {

	@Column(name = "c_created")
	private Timestamp created;

	@Column(name = "c_changed")
	private Timestamp changed;

	/**
	 * Version field used by JPA for optimistic locking; the provider raises it on each update.
	 */
	@Version
	@Column(name = "c_update")
	private int update;

	public Timestamp getChanged() {
		return changed;
	}

	public Timestamp getCreated() {
		return created;
	}

	public int getUpdate() {
		return update;
	}

	@Override
	public void hookBeforeInsert() {
		// The super call runs first, so a re-insert is refused before any timestamp is set.
		super.hookBeforeInsert();
		// Creation and change times get the same instant; values set by the caller beforehand are
		// kept.
		final Timestamp now = new Timestamp(new Date().getTime());
		if (created == null) {
			setCreated(now);
		}
		if (changed == null) {
			setChanged(now);
		}
	}

	@Override
	public void hookBeforeUpdate() {
		super.hookBeforeUpdate();
		final Timestamp now = new Timestamp(new Date().getTime());
		// Always overwritten on update, unlike on insert.
		setChanged(now);
	}

	/**
	 * The JPA managed properties of this instance get reset.
	 * <p>
	 * The state of the instance needs to be equivalent to a non initialized
	 * instance except for any managed properties.
	 * <p>
	 * This method should be called after passivation but before serialization
	 * to ensure a persistent managed object is not send through (remote) the
	 * wire.
	 * 
	 * @throws ObjectStreamException
	 */
	@Override
	protected void resetHousekeeping() throws ObjectStreamException {
		created = null;
		changed = null;
		update = 0;
		// Resetting the version to 0 together with the id makes the instance look like it was
		// never stored.
		super.resetHousekeeping();
	}

	public void setChanged(Timestamp changed) {
		this.changed = changed;
	}

	public void setCreated(Timestamp created) {
		this.created = created;
	}

	protected void setUpdate(int update) {
		this.update = update;
	}
}
