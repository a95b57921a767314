package de.obvara.security.tl;

import de.obvara.security.certificate.provider.ICertificateProvider;

import java.util.Iterator;

/**
 * Access to all known trusted lists and a certificate provider built from them.
 */
public interface ITrustedListManager {

	/**
	 * The certificate provider backed by the trusted lists.
	 * 
	 * @return The certificate provider.
	 */
	public ICertificateProvider getCertificateProvider();

	/**
	 * Get all known Trust Lists.
	 * 
	 * @return All known Trust Lists.
	 */
	public Iterator<ITrustedList> lookupTrustedLists();
}
