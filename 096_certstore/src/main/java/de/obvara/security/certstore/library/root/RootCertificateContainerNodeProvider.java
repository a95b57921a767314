/*
 * Contributes the trusted-root container to the certificate library. On first request it builds a
 * list container holding a single RootCertificateContainerNode and keeps it for every later call.
 * It registers through the inherited @PostConstruct hook, and the library root then takes that
 * container's children as its own.
 */
package de.obvara.security.certstore.library.root;

import de.obvara.security.certstore.library.core.CommonCertStoreNodeProvider;
import de.obvara.security.certstore.node.ICertStoreContainerNode;
import de.obvara.security.certstore.node.ICertStoreNode;
import de.obvara.security.certstore.node.ListCertStoreContainerNode;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * A contributor to the certificate library for the trusted root certificates.
 * 
 */
public class RootCertificateContainerNodeProvider extends
		CommonCertStoreNodeProvider {

	private static final Logger Log = LoggerFactory
			.getLogger(RootCertificateContainerNodeProvider.class);

	/**
	 * Cached so every library root shares the same root-certificate container and its already
	 * loaded nodes.
	 */
	private ICertStoreContainerNode container;

	protected ICertStoreContainerNode createContainerNode() {
		if (Log.isEnabledForLevel(Level.TRACE)) {
			Log.trace("{}: enter {}", getClass().getSimpleName(), "createNodes");//$NON-NLS-1$ //$NON-NLS-2$
		}
		List<ICertStoreNode> result = new ArrayList<>();
		result.add(new RootCertificateContainerNode(this));
		// The list container is given a null first argument and the one-element list; its only
		// child is what the library root gathers.
		return new ListCertStoreContainerNode(null, result);
	}

	@Override
	public ICertStoreContainerNode getCertStoreNode() {
		if (Log.isEnabledForLevel(Level.TRACE)) {
			Log.trace("{}: enter {}",//$NON-NLS-1$
					getClass().getSimpleName(), "getCertificateNodes");//$NON-NLS-1$
		}
		// Built on the first call only; later calls return the same instance.
		if (container == null) {
			container = createContainerNode();
		}
		return container;
	}
}
