/*
 * Keeps registered node providers in a list in insertion order. Duplicates are kept, remove drops
 * the first equal entry, and callers get copies, so they cannot change the registry through them.
 */
package com.rentatix.security.certstore;

import java.util.ArrayList;
import java.util.List;

public class DefaultCertificateLibrary implements ICertificateLibrary {

	private List<ICertificateNodeProvider> providers = new ArrayList<ICertificateNodeProvider>();

	@Override
	public void addCertificateNodeProvider(ICertificateNodeProvider nodeProvider) {
		providers.add(nodeProvider);
	}

	@Override
	public void removeCertificateNodeProvider(ICertificateNodeProvider nodeProvider) {
		providers.remove(nodeProvider);
	}

	@Override
	public List<ICertificateNodeProvider> getCertificateNodeProviders() {
		return new ArrayList<>(providers);
	}

}
