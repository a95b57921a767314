package com.rentatix.security.certstore;

import de.obvara.tools.adapter.AdapterTools;

/**
 * The CertificateNodeFactory adapts the given container to the conforming
 * ICertificateNodeFactory. <br>
 * This way custom container implementations can override the creation of
 * nodes without modifying the interface.
 * 
 * @see ICertificateNodeFactory
 */
public class CertificateNodeFactory {

	/**
	 * Get the CertificateNodeFactory for the given certificate container.
	 * 
	 * @param containerNode
	 *            The parent container of which the factory will be retrieved
	 * @return The node factory for the given container
	 */
	public static ICertificateNodeFactory get(
			ICertificateContainerNode containerNode) {
		// Returns null when the container offers no ICertificateNodeFactory adapter.
		return AdapterTools.getAdapter(containerNode,
				ICertificateNodeFactory.class, null);
	}
}
