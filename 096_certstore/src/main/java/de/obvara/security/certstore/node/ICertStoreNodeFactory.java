/*
 * Creates tree nodes: empty mutable containers and certificate nodes wrapping a virtual key store
 * entry.
 */
package de.obvara.security.certstore.node;

import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;

public interface ICertStoreNodeFactory {

	public IMutableCertStoreContainerNode createContainerNode();

	public ICertStoreCertificateNode createCertificateNode(
			IVirtualKeyStoreEntry entry);

}
