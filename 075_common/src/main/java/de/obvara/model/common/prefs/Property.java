/*
 * Entity for one named string value held by a preferences Node; the owning Node is required, the
 * value may be null. setNode keeps the Node's property list in step by leaving the old Node's list
 * before the field changes and joining the new one's after, while basicSetNode changes only this
 * side. Every setter first asks willChange and does nothing when it returns false.
 */
package de.obvara.model.common.prefs;

import de.obvara.jpa.common.TrackedPersistentObject;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/**
 * A named value stored at a preferences {@link Node}.
 * 
 * 
 */
@Entity
@Table(name = "t_prefsproperty")
public class Property extends TrackedPersistentObject {

	@ManyToOne(fetch = FetchType.LAZY, optional = false, cascade = CascadeType.MERGE)
	@JoinColumn(name = "fk_prefsnode", nullable = false)
	private Node node;

	@Column(name = "c_name", nullable = false)
	private String name;

	@Column(name = "c_value")
	private String value;

	public void basicSetNode(Node value) {
		if (!willChange("node", null, null)) {
			return;
		}
		this.node = value;
	}

	public String getName() {
		return name;
	}

	public Node getNode() {
		return node;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		if (!willChange("name", null, null)) {
			return;
		}
		this.name = name;
	}

	public void setNode(Node value) {
		if (node == value) {
			return;
		}

		if (node != null) {
			node.basicRemoveProperty(this);
		}
		basicSetNode(value);
		if (node != null) {
			node.basicAddProperty(this);
		}
	}

	public void setValue(String value) {
		if (!willChange("value", null, null)) {
			return;
		}
		this.value = value;
	}
}
