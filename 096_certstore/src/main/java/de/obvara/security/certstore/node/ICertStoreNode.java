package de.obvara.security.certstore.node;

import de.obvara.security.certstore.library.core.ICertStoreNodeProvider;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * The base interface for a tree model used for navigation of certificate stores.
 *
 */
public interface ICertStoreNode extends IPresentationSupport {

	/**
	 * Remove a potentially allocated (heavy) resource.
	 */
	public void dispose();

	/**
	 * @return The node provider that provided this node.
	 */
	public ICertStoreNodeProvider getNodeProvider();

	/**
	 * @return The unique (business) id of this node.
	 */
	public String getId();

	/**
	 * @return The human readable node name
	 */
	public String getName();

	/**
	 * @return The parent node of this node.
	 */
	public ICertStoreContainerNode getParent();

	/**
	 * @return <code>true</code> if this nodes content cannot be modified.
	 */
	public boolean isImmutable();

	/**
	 * Refresh this node. Notify all listeners of a changed structure.
	 */
	public void refresh();

	/**
	 * Set the human readable node name. If the name is changed, the UI may be
	 * informed.
	 * 
	 * @param name
	 */
	public void setName(String name);

	/**
	 * Set the containing parent node for this node.
	 * 
	 * @param parent
	 */
	public void setParent(ICertStoreContainerNode parent);

}
