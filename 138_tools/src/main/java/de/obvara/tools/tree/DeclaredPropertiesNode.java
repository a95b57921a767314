package de.obvara.tools.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A properties node whose property nodes are added from outside
 * ({@link #addPropertyNode(PropertyNode)}).
 * 
 * @param <T>
 *            the type of the object shown
 */
public class DeclaredPropertiesNode<T> extends PropertiesNode<T> {

	/**
	 * The same node instances are handed out each time, not recreated.
	 */
	private final List<PropertyNode> propertyNodes = new ArrayList<>();

	public DeclaredPropertiesNode(CommonNode parent, T object) {
		super(parent, object);
	}

	/**
	 * Adds <code>node</code> to the children.
	 */
	public void addPropertyNode(PropertyNode node) {
		synchronized (propertyNodes) {
			propertyNodes.add(node);
		}
		// Drops the cached children so the next getChildren shows the change; called outside the
		// lock.
		unlinkChildren();
	}

	/**
	 * Removes all property nodes.
	 */
	public void clearPropertyNodes() {
		synchronized (propertyNodes) {
			propertyNodes.clear();
		}
		unlinkChildren();
	}

	@Override
	protected void createPropertyNodes(List<CommonNode> nodes) {
		synchronized (propertyNodes) {
			// Copied under the lock, so a concurrent add is either wholly in or wholly out.
			nodes.addAll(propertyNodes);
		}
	}

	/**
	 * True if no property node was added.
	 */
	public boolean isEmpty() {
		synchronized (propertyNodes) {
			return propertyNodes.isEmpty();
		}
	}
}
