package de.obvara.security.crl;

import java.io.IOException;
import java.util.stream.Stream;

/**
 * A source of CRLs, for example a cache, a local library, the validation data embedded in a
 * signature or a remote distribution point.
 */
public interface ICRLProvider {

	/**
	 * Look up the CRLs matching the selector.
	 * 
	 * @param selector
	 *            The criteria the CRLs must meet
	 * @param url
	 *            The distribution point URL the CRL is expected at, or null to search by the
	 *            selector alone
	 * @return The CRLs found, maybe none
	 * @throws IOException
	 */
	public Stream<IX509CRL> lookupCRLs(IX509CRLSelector selector, String url) throws IOException;

}
