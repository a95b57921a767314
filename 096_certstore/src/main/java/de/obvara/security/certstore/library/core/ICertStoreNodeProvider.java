/*
 * Supplies a container node whose children are contributed to the library.
 */
package de.obvara.security.certstore.library.core;

import de.obvara.security.certstore.node.ICertStoreContainerNode;

public interface ICertStoreNodeProvider {

	public ICertStoreContainerNode getCertStoreNode();

}
