package de.obvara.security.certstore.node;

import de.obvara.tools.adapter.AdapterTools;

public class CertStoreNodeFactory {

	/**
	 * Get the {@link ICertStoreNodeFactory} for the
	 * {@link ICertStoreContainerNode} <i>parentNode</i>.
	 * 
	 * @param parentNode
	 *            The object to get the {@link ICertStoreNodeFactory} for
	 * @return The {@link ICertStoreNodeFactory} defined for <i>parentNode</i>.
	 */
	public static ICertStoreNodeFactory get(ICertStoreContainerNode parentNode) {
		// Returns null when parentNode cannot be adapted to a factory.
		return AdapterTools.getAdapter(parentNode,
				ICertStoreNodeFactory.class, null);
	}

}
