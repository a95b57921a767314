package de.obvara.security.crl.common;

import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * A {@link ICRLProvider} that keeps the CRLs added to it.
 */
@ServiceImplementation(CRLCache.class)
public interface ICRLCache extends ICRLProvider {

	/**
	 * Add a CRL to the cache.
	 * 
	 * @param crl
	 *            The CRL to add
	 */
	public void addCRL(IX509CRL crl);

}
