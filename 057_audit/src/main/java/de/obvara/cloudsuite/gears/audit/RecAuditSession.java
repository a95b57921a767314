package de.obvara.cloudsuite.gears.audit;

import java.util.Date;

/**
 * An audit session kept as a row in storage: its id, name and creation time.
 */
public class RecAuditSession {

	/**
	 * The Date is stored as passed, so callers sharing it see each other's changes.
	 */
	private Date created;

	/**
	 * A primitive, so a new record reads 0 until setId is called.
	 */
	private int id;

	private String name;

	/**
	 * Used by the row mapper, which sets the fields through the setters.
	 */
	public RecAuditSession() {
	}

	public Date getCreated() {
		return created;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

}
