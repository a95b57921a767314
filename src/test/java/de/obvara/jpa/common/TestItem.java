package de.obvara.jpa.common;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

/**
 * Test entity on the table that test-changelog.xml creates.
 */
@Entity
@Table(name = "t_jpa_test_item")
public class TestItem extends TrackedPersistentObject {

	@Column(name = "c_name")
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// An unchanged value returns early, so only a real change is recorded and makes the item
		// dirty.
		if (!willChange("name", this.name, name)) {
			return;
		}
		this.name = name;
	}
}
