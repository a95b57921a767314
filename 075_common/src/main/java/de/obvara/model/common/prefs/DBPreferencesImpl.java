/*
 * Backs java.util.prefs with Node and Property entities: each instance wraps one Node, reloads it
 * through basicGetNode at the start of every SPI call, and reads or writes its children and
 * properties through getEntityManager. Child preferences are made on demand in childSpi, which
 * persists a new Node when no child has the name. flushSpi and syncSpi do no work, so stored
 * values rest on the EntityManager alone.
 */
package de.obvara.model.common.prefs;

import de.obvara.jpa.common.IdObject;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

public class DBPreferencesImpl extends AbstractPreferences {
	private Node node;

	protected DBPreferencesImpl(DBPreferencesImpl parent, Node node) {
		// A child's preference name is its Node's name, so AbstractPreferences rejects a child
		// Node whose name is empty or contains a slash.
		super(parent, parent == null ? "" : node.getName());
		this.node = node;
	}

	/**
	 * A persisted Node is looked up again by id on each call and the field is replaced by the
	 * result; a Node not yet persisted is returned as it is. Every SPI method turns a null result
	 * into an IllegalStateException.
	 */
	protected Node basicGetNode() {
		if (!node.isPersistent()) {
			return node;
		}
		node = IdObject.selectById(getEntityManager(), Node.class, node.getId());
		return node;
	}

	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException {
		Node node = basicGetNode();
		if (node == null) {
			throw new IllegalStateException();
		}
		List<Node> children = node.getNodes();
		String[] result = new String[children.size()];
		int i = 0;
		for (Node child : children) {
			result[i++] = child.getName();
		}
		return result;
	}

	@Override
	protected AbstractPreferences childSpi(String name) {
		Node node = basicGetNode();
		if (node == null) {
			throw new IllegalStateException();
		}
		List<Node> children = node.getNodes();
		Node selectedNode = null;
		// There is no break, so if two children share the name the last one wins.
		for (Node child : children) {
			if (child.getName().equals(name)) {
				selectedNode = child;
			}
		}
		// setParent also adds the new Node to the parent's child list, so childrenNamesSpi in the
		// same session lists it before any flush.
		if (selectedNode == null) {
			selectedNode = new Node();
			selectedNode.setName(name);
			selectedNode.setParent(node);
			getEntityManager().persist(selectedNode);
		}
		return new DBPreferencesImpl(this, selectedNode);
	}

	@Override
	protected void flushSpi() throws BackingStoreException {
	}

	/**
	 * Every database call in this class goes through this method. A child node uses its parent's
	 * EntityManager; the root's subclass must override it to supply one.
	 */
	protected EntityManager getEntityManager() {
		return parent() == null ? null : ((DBPreferencesImpl) parent()).getEntityManager();
	}

	@Override
	protected String getSpi(String key) {
		Node node = basicGetNode();
		if (node == null) {
			throw new IllegalStateException();
		}
		List<Property> properties = node.getProperties();
		// The first property with the key wins; null lets AbstractPreferences.get return the
		// caller's default.
		for (Property property : properties) {
			if (property.getName().equals(key)) {
				return property.getValue();
			}
		}
		return null;
	}

	@Override
	protected String[] keysSpi() throws BackingStoreException {
		Node node = basicGetNode();
		if (node == null) {
			throw new IllegalStateException();
		}
		List<Property> properties = node.getProperties();
		String[] result = new String[properties.size()];
		int i = 0;
		for (Property property : properties) {
			result[i++] = property.getName();
		}
		return result;
	}

	@Override
	protected void putSpi(String key, String value) {
		Node node = basicGetNode();
		if (node == null) {
			throw new IllegalStateException();
		}
		List<Property> properties = node.getProperties();
		for (Property property : properties) {
			if (property.getName().equals(key)) {
				property.setValue(value);
				getEntityManager().persist(property);
				return;
			}
		}
		// setNode adds the new Property to node.getProperties(), so a later getSpi or keysSpi sees
		// it without a reload.
		Property newProperty = new Property();
		newProperty.setNode(node);
		newProperty.setName(key);
		newProperty.setValue(value);
		getEntityManager().persist(newProperty);
	}

	@Override
	protected void removeNodeSpi() throws BackingStoreException {
		Node node = basicGetNode();
		if (node == null) {
			throw new IllegalStateException();
		}
		getEntityManager().remove(node);
	}

	@Override
	protected void removeSpi(String key) {
		Node node = basicGetNode();
		if (node == null) {
			throw new IllegalStateException();
		}
		List<Property> properties = node.getProperties();
		for (Property property : properties) {
			if (property.getName().equals(key)) {
				// This removes the entity and also takes it out of node.getProperties(), so later
				// lookups in this session no longer see it.
				properties.remove(property);
				getEntityManager().remove(property);
				return;
			}
		}
	}

	@Override
	protected void syncSpi() throws BackingStoreException {
	}

}
