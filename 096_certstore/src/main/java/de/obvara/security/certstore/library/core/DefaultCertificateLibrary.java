/*
 * Holds the registered node providers in a list and hands out library root nodes built over them.
 */
package de.obvara.security.certstore.library.core;

import de.obvara.security.certstore.node.IMutableCertStoreContainerNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The DefaultCertificateLibrary. The library is filled by registering
 * {@link ICertStoreNodeProvider} instances at it.
 */
public class DefaultCertificateLibrary implements ICertificateLibrary {

	/**
	 * Registration order is kept and duplicates are not rejected.
	 */
	private final List<ICertStoreNodeProvider> providers = new ArrayList<>();

	@Override
	public void addCertStoreNodeProvider(ICertStoreNodeProvider library) {
		providers.add(library);
	}

	@Override
	public IMutableCertStoreContainerNode getCertStoreNode() {
		// Each call builds a new root node with its own child cache, so roots obtained earlier do
		// not share state.
		return new CertificateLibraryNode(this);
	}

	@Override
	public List<ICertStoreNodeProvider> getCertStoreNodeProviders() {
		// A copy, so callers can iterate while providers register or unregister.
		return new ArrayList<>(providers);
	}

	@Override
	public void removeCertStoreNodeProvider(ICertStoreNodeProvider library) {
		providers.remove(library);
	}

}
