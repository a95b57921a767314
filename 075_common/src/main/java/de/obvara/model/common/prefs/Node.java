/*
 * Entity for one node of the preferences tree: a parent (null at the root), child Nodes and named
 * Property values, where both collections cascade every operation to their elements. addNode,
 * removeNode and setParent keep both ends of the parent-child link in step, while each basic
 * method changes one side only. Every mutator first asks willChange and leaves the state untouched
 * when it returns false.
 */
package de.obvara.model.common.prefs;

import de.obvara.jpa.common.TrackedPersistentObject;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * The structural element of the preferences system.
 * 
 * 
 */
@Entity
@Table(name = "t_prefsnode")
public class Node extends TrackedPersistentObject {
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "node", cascade = CascadeType.ALL)
	private List<Property> properties = new ArrayList<Property>();

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "parent", cascade = CascadeType.ALL)
	private List<Node> nodes = new ArrayList<Node>();

	@ManyToOne(fetch = FetchType.LAZY, optional = true, cascade = CascadeType.MERGE)
	@JoinColumn(name = "fk_prefsnode", nullable = true)
	private Node parent;

	@Column(name = "c_name", nullable = false)
	private String name;

	public void addNode(Node node) {
		if (nodes.contains(node)) {
			// nothing to do
			return;
		}

		basicAddNode(node);
		node.basicSetParent(this);
	}

	public void basicAddNode(Node node) {
		if (!willChange("nodes", null, null)) {
			return;
		}

		nodes.add(node);
	}

	public void basicAddProperty(Property property) {
		if (!willChange("properties", null, null)) {
			return;
		}
		properties.add(property);
	}

	public void basicRemoveNode(Node node) {
		if (!willChange("nodes", null, null)) {
			return;
		}

		nodes.remove(node);
	}

	public void basicRemoveProperty(Property property) {
		if (!willChange("properties", null, null)) {
			return;
		}
		properties.remove(property);
	}

	public void basicSetParent(Node value) {
		if (!willChange("parent", null, null)) {
			return;
		}
		this.parent = value;
	}

	public String getName() {
		return name;
	}

	/**
	 * Resolves a relative path one segment at a time: "a/b" splits with limit 2 into "a" and "b",
	 * takes the first child named "a" and recurses with "b". A leading separator or an unmatched
	 * segment gives null.
	 */
	public Node getNode(String path) {
		if (path.startsWith(PreferencesSystem.SEPARATOR)) {
			return null;
		}
		String[] segments = path.split(PreferencesSystem.SEPARATOR, 2);
		Node node = null;
		for (Node child : nodes) {
			if (child.getName().equals(segments[0])) {
				node = child;
				break;
			}
		}
		if (node == null) {
			return null;
		}
		if (segments.length == 2) {
			return node.getNode(segments[1]);
		}
		return node;
	}

	public List<Node> getNodes() {
		return nodes;
	}

	public Node getParent() {
		return parent;
	}

	public List<Property> getProperties() {
		return properties;
	}

	public void removeNode(Node node) {
		if (!nodes.contains(node)) {
			// nothing to do
			return;
		}

		basicRemoveNode(node);
		node.basicSetParent(null);
	}

	public void setName(String name) {
		if (!willChange("name", null, null)) {
			return;
		}
		this.name = name;
	}

	/**
	 * Leaves the old parent's child list before setting the field and joins the new one's after,
	 * so a move never lists this Node under both; null just detaches it.
	 */
	public void setParent(Node value) {
		if (parent == value) {
			return;
		}

		if (parent != null) {
			parent.basicRemoveNode(this);
		}
		basicSetParent(value);
		if (parent != null) {
			parent.basicAddNode(this);
		}
	}

}
