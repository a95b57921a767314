/*
 * Serves as the base for nodes that carry one X.509 certificate, combining the common node state
 * with the certificate node and ICertificateSupport interfaces.
 */
package de.obvara.security.certstore.node;

import de.obvara.security.certstore.library.core.ICertStoreNodeProvider;
import de.obvara.security.virtualkeystore.core.ICertificateSupport;

/**
 * A basic {@link ICertStoreCertificateNode}.
 * 
 */
abstract public class BasicX509CertificateNode extends CertStoreNodeBase
		implements ICertStoreCertificateNode, ICertificateSupport {

	public BasicX509CertificateNode(ICertStoreNodeProvider nodeProvider) {
		super(nodeProvider);
	}

	/**
	 * The flag is stored as the node's own immutability; a parent can still make it immutable.
	 */
	public BasicX509CertificateNode(ICertStoreNodeProvider nodeProvider,
			boolean immutable) {
		super(nodeProvider, immutable);
	}

}
