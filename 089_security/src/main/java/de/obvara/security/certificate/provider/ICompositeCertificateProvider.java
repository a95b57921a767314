package de.obvara.security.certificate.provider;

import java.util.List;

/**
 * Mutable collection of certificate providers; the list it returns is a snapshot.
 */
public interface ICompositeCertificateProvider {

	/**
	 * Return a copy list of the certificate providers contained in this
	 * composite.
	 * <p>
	 * 
	 * @return A List containing the contained certificate providers.
	 */
	public List<ICertificateProvider> getCertificateProviders();

	/**
	 * Register a new instance of {@link ICertificateProvider} in the registry.
	 * <p>
	 * 
	 * @param provider
	 *            The provider to be registered.
	 */
	public void registerCertificateProvider(ICertificateProvider provider);

	/**
	 * Unregister an instance of {@link ICertificateProvider} from the registry.
	 * <p>
	 * 
	 * @param provider
	 *            The provider to be unregistered.
	 */
	public void unregisterCertificateProvider(ICertificateProvider provider);

}
