package de.obvara.security.crlstore;

import de.obvara.tools.presentation.IPresentationSupport;

import java.util.List;

/**
 * The basic interface for a node in a CRL tree.
 * 
 */
public interface ICRLNode extends IPresentationSupport {

	/**
	 * Add new child and set child's parent to this
	 * 
	 * @param node
	 */
	void addChild(ICRLNode node);

	/**
	 * CRL nodes can create new crl nodes
	 * 
	 * @return new crl node
	 */
	IX509CRLNode createCRLNode();

	/**
	 * Returns baseName, or baseName with a numeric suffix, that no child of this node uses yet.
	 */
	String createUniqueName(String baseName);

	/**
	 * Remove all children and remove this node from its parent
	 * 
	 */
	void dispose();

	/**
	 * Returns the first child with the given name, or null.
	 */
	ICRLNode getChild(String name);

	/**
	 * Return a list[ICRLNode] of children.
	 * 
	 */
	List<ICRLNode> getChildren();

	/**
	 * Return a list of children
	 * 
	 * @param sort
	 * @return List
	 */
	List<ICRLNode> getChildren(boolean sort);

	String getName();

	ICRLNode getParent();

	/**
	 * Return true if this node may not be changed by user
	 * 
	 * @return boolean
	 */
	boolean isImmutable();

	/**
	 * Return true if updates of the CRLs below this node are permitted.
	 */
	boolean mayUpdate();

	/**
	 * Remove child and set child's parent to null
	 * 
	 * @param node
	 */
	void removeChild(ICRLNode node);

	/**
	 * Set the node's name
	 * 
	 * @param name
	 */
	void setName(String name);

	/**
	 * Set a new parent node for this
	 * 
	 * @param node
	 */
	void setParent(ICRLNode node);

	/**
	 * Return the number of children of this node.
	 * 
	 * @return
	 */
	int size();

}
