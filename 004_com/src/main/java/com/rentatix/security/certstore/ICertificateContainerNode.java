package com.rentatix.security.certstore;

import java.util.List;

/**
 * A node that may contains other nodes and acts as a container.
 *
 * This actually mimics the hierarchical structure that might generally exists in a key store for example (a tree with
 * leaf entries).
 */
public interface ICertificateContainerNode extends ICertificateNode {
	/**
	 * Return the node with name <code>name</code> if it exists as a child of this node.
	 *
	 * @param name
	 *            The name to lookup
	 * @return The node with name <code>name</code> if it exists as child of this node, <code>null</code> otherwise.
	 */
	ICertificateNode get(String name);

	/**
	 * Return a direct child by name.
	 *
	 * @param name
	 *            The name.
	 * @return the child node
	 */
	ICertificateNode getChild(String name);

	/**
	 * The set of direct children of this node.
	 *
	 * @return The set of direct children of this node.
	 */
	List<ICertificateNode> getChildren();

	/**
	 * Return the index of <code>child</code> in the child list.
	 *
	 * @param child
	 *            The child to get the index of
	 * @return The index of <code>child</code> in the list.
	 */
	int getIndex(ICertificateNode child);

	/**
	 * The size of the subtree.
	 *
	 * @return The size of the subtree.
	 */
	int size();

}
