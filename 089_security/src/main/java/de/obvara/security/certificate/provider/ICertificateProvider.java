package de.obvara.security.certificate.provider;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;

import java.util.Iterator;

/**
 * A central aware that makes all registered certificates available. These
 * certificates can be used as authentication sources or as trust anchors. if
 * selection is not <code>null</code>, only those certificates matching the
 * given filter are returned.
 * 
 */
public interface ICertificateProvider {

	/**
	 * @param certificate
	 *            The certificate to be checked.
	 * @return <code>true</code> if the registry contains the given certificate.
	 */
	public boolean containsCertificate(IX509Certificate certificate);

	/**
	 * This method is called by any code that wants to lookup certificates. All
	 * filtering criteria are defined by the filter parameter.
	 * 
	 * @return An iterator that delivers Certificate instances. The selection
	 *         takes place while this iterator is processed.
	 */
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter);
}
