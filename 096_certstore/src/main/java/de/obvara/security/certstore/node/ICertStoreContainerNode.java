package de.obvara.security.certstore.node;

import java.util.List;

/**
 * An {@link ICertStoreNode} that offers tree node navigation capabilities.
 * 
 */
public interface ICertStoreContainerNode extends ICertStoreNode {

	/**
	 * Get the child node identified by id.
	 * 
	 * @param id
	 * @return The child node identified by id.
	 */
	public ICertStoreNode get(String id);

	/**
	 * Get the child node identified by name.
	 * 
	 * @param name
	 * @return The child node identified by name.
	 */
	public ICertStoreNode getChild(String name);

	/**
	 * @return The child nodes of this node.
	 */
	public List<ICertStoreNode> getChildren();

	/**
	 * Get the index of node in this container.
	 * 
	 * @param node
	 * 
	 * @return The index of node in this container.
	 */
	public int getIndex(ICertStoreNode node);

	/**
	 * @return The number of children of this node.
	 */
	public int size();
}
