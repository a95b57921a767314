/*
 * Creates container nodes and entry nodes, the latter built from a virtual key store entry.
 */
package com.rentatix.security.certstore;

import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;

/**
 * A template to create {@link ICertificateNode}s.
 *
 */
public interface ICertificateNodeFactory {

	IMutableCertificateContainerNode createContainerNode();

	IX509CertificateNode createEntryNode(IVirtualKeyStoreEntry virtualEntry);

}
