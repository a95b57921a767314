package de.obvara.security.certstore.node;

/**
 * A filter for nodes in a certificate store.
 * 
 */
public interface ICertStoreNodeFilter {

	/**
	 * Check if <code>node</code> is accepted by this filter.
	 * 
	 * @param node
	 * @return <code>true</code> if node is accepted by this filter
	 */
	public boolean accept(ICertStoreNode node);
}
