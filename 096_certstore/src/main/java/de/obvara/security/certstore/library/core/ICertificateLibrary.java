/*
 * Extends the provider contract with registration, so the library exposes its own root node like
 * any other contributor.
 */
package de.obvara.security.certstore.library.core;

import de.obvara.tools.servicelocator.ServiceImplementation;

import java.util.List;

@ServiceImplementation(DefaultCertificateLibrary.class)
public interface ICertificateLibrary extends ICertStoreNodeProvider {

	public void addCertStoreNodeProvider(ICertStoreNodeProvider library);

	public List<ICertStoreNodeProvider> getCertStoreNodeProviders();

	public void removeCertStoreNodeProvider(ICertStoreNodeProvider library);

}
